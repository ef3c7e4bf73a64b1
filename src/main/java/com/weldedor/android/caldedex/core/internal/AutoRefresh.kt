package com.weldedor.android.caldedex.core.internal

/** Whether the ads of a waterfall refresh themselves, and after how many ms ([Enabled.interval]). */
internal sealed class AutoRefresh {
    object Off : AutoRefresh()

    data class Enabled(val interval: Long) : AutoRefresh()
}
