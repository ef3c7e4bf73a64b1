package com.weldedor.android.caldedex.core.internal

import android.os.SystemClock

/** The bids' clock: milliseconds since boot, not counting deep sleep, as the bid timings measure. */
internal class BidderNetwork : Clock() {
    override fun now(): Long = SystemClock.uptimeMillis()
}
