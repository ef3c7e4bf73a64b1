package com.weldedor.android.caldedex.core.internal

/**
 * A part that is told when a new SDK session begins.
 */
internal interface Refreshable {
    fun sessionChanged()
}
