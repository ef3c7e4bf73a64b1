package com.weldedor.android.caldedex.core.internal

/**
 * The current segmentation session: its id and start, the time the app was seen in it (its
 * updater adds to it) and the time since it began, in ms.
 */
internal class SessionBid(val sessionId: String, val startedAt: Long) {
    @Volatile
    var activeDuration: Long = 0

    val totalDuration: Long get() = System.currentTimeMillis() - startedAt

    override fun toString() = "SessionBid(sessionId=$sessionId, startedAt=$startedAt, activeDuration=$activeDuration)"
}
