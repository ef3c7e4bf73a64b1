/*
 * Load failure record whose type holds one of the companion's integer codes, from Unexpected 0 to
 * PlacementDisabled 5.
 */
package com.drabenex.android.caldedex.unityproxy.dto

class LoadErrorDto(
    val type: Int,
    val message: String,
) {

    companion object {
        const val Unexpected = 0
        const val RequestFailed = 1
        const val NoFill = 2
        const val AlreadyUsed = 3
        const val AppDisabled = 4
        const val PlacementDisabled = 5
    }
}
