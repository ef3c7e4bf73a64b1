package com.weldedor.android.caldedex.core.internal

/** Whether the ads of a waterfall refresh themselves. */
internal sealed class AutoRefresh {
    object Off : AutoRefresh()
}
