/*
 * Immutable value holding a placement id with three boolean flags, compared by value as a data
 * class.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.adrepository.domain

data class PlacementInfo(
    val id: String,
    val isEager: Boolean,
    val single: Boolean,
    val fillOnClose: Boolean,
)
