package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Marks the time of a lifecycle change. On the next change the elapsed time is added to the
 * session metrics, and the session is reset once it reaches the reset threshold
 * (unless client session reset is disabled).
 */
internal class SessionStateCollector(private val manager: SessionManager) :
    suspend (AppLifecycleState) -> Unit {

    override suspend fun invoke(sessionState: AppLifecycleState) {
        // This branches on the ordinal, so reordering AppLifecycleState constants changes which
        // state sets the mark.
        when (sessionState.ordinal) {
            1 -> {
                manager.exitMark = manager.clock.currentTimeMillis().toDuration(DurationUnit.MILLISECONDS)
            }
            else -> {
                val exitMark = manager.exitMark
                // Every other state closes the interval, and nothing is counted until a mark
                // exists.
                if (exitMark != null) {
                    val foregroundDuration = manager.clock.currentTimeMillis().toDuration(
                        DurationUnit.MILLISECONDS
                    ) - exitMark
                    // For example, a mark at 10000 ms and a current time of 70000 ms add 60000 ms.
                    manager.metrics.durationMillis += foregroundDuration.inWholeMilliseconds
                    // When reset is disabled, the duration is still recorded and only the reset is
                    // skipped.
                    if (CaldeDexToggles.clientSessionResetDisabled) return
                    if (foregroundDuration >= manager.sessionResetThreshold) {
                        manager.resetSession(foregroundDuration)
                    }
                }
            }
        }
    }
}
