/*
 * Creates a new segmentation session through the service's event bus, logs its id at debug level,
 * and then passes the session to the tracker's saveBid.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

internal class SessionCreationLogger(
    private val service: SegmentationSessionService,
) {
    private fun sessionCreatedMessage(session: SegmentationSession): String = "Creating new session: ${session.id}"

    suspend fun sessionCreated() {
        val session = service.eventBus.createSession()
        CaldeDexLogger.debug(Category.BehavioralStatsLogTags) {
            sessionCreatedMessage(session)
        }
        service.tracker.saveBid(session)
    }
}
