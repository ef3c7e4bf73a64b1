/*
 * Turns the Gson-read generic section into the ad repository's GenericConfig model.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class GenericConfigDto(
    @SerializedName("iaf")
    private val iafConfig: TargetingConfig?,
) {
    /**
     * A missing "iaf" key leaves iafConfig null, so the model's iafConfig is null too.
     */
    fun toModel() = AdRepositoryConfig.GenericConfig(iafConfig = iafConfig?.toTargeting())
}
