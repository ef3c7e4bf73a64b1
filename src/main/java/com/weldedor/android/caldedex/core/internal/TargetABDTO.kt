/*
 * Holds an id and a group name that Gson fills from the "id" and "group" keys.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName as c_2

internal data class TargetABDTO(
    @c_2("id")
    private val id: Int,
    @c_2("group")
    private val group: String,
)
