package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/** An A/B test as the backend sends it and as the requests carry it. */
internal data class AdRef(
    @SerializedName("id") val id: Long,
    @SerializedName("type") val type: String,
    @SerializedName("name") val name: String,
    @SerializedName("group") val group: String,
) {
    fun toModel() = ABTest(id = id, type = type, name = name, group = group)
}
