/*
 * Immutable user-context record that pairs a data string with its encoding, version and hash.
 */
package com.weldedor.android.caldedex.core.internal

data class UserContextItem(
    val encoding: String,
    val version: Int,
    val hash: String,
    val data: String,
)
