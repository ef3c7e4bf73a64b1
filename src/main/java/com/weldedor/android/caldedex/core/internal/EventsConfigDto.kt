/*
 * Reads the events part of the init answer and turns it into the domain EventsConfig.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class EventsConfigDto(
    @SerializedName("sampling")
    private val sampling: EventsSamplingDTO?,
    @SerializedName("batch")
    private val batch: BatchNotifierConfigDTO,
) {
    /**
     * Sampling stays null when the answer has none.
     */
    fun toDomain() = EventsConfig(sampling = sampling?.toDomain(), batch = batch.toModel())
}
