/*
 * Converts user context between its JSON form and the UserContext model, mapping each item in both
 * directions.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class UserContextDto(
    @SerializedName("values")
    val values: List<UserContextItemDto>,
    @SerializedName("max_values")
    val maxValues: Int? = null,
    @SerializedName("sdk_version")
    val sdkVersion: String? = null,
) {
    fun toModel(): UserContext {
        val values = values.map {
            it.toUserContextItem()
        }
        // A missing max_values becomes 3, so a null and an explicit 3 in JSON give the same model.
        val maxValues = maxValues ?: 3
        return UserContext(values, maxValues)
    }
}

/**
 * sdkVersion is never set here, so it stays null, and any sdk_version read from JSON is lost on a
 * round trip.
 */
internal fun UserContext.toUserContextDto() = UserContextDto(
    values = values.map { UserContextItemDto(it.encoding, it.version, it.hash, it.data) },
    maxValues = maxValues,
)
