/*
 * Gson-mapped wire form of one user context item; toUserContextItem copies its four fields into
 * the domain UserContextItem, the reverse of the mapping used when sending batches.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class UserContextItemDto(
    @SerializedName("encoding") val encoding: String,
    @SerializedName("version") val version: Int,
    @SerializedName("hash") val hash: String,
    @SerializedName("data") val data: String,
) {
    fun toUserContextItem(): UserContextItem {
        return UserContextItem(
            encoding = encoding,
            version = version,
            hash = hash,
            data = data
        )
    }
}
