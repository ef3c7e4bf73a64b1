/*
 * Describes a show error as a numeric type code plus a message; adapterCode and errorName default
 * to null and are filled only for failed shows.
 */
package com.drabenex.android.caldedex.unityproxy.dto

class ShowErrorDto(
    val type: Int,
    val message: String,
    val adapterCode: Int? = null,
    val errorName: String? = null
) {
    companion object {
        const val NotRequested = 0
        const val NoLongerAvailable = 1
        const val Loading = 2
        const val ShowFailed = 3
        const val AlreadyUsed = 4
        const val Capped = 5
        const val Unexpected = -1
    }
}
