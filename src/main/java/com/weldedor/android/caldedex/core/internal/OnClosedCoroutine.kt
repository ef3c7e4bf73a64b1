/*
 * Builds an AdQualityEvent through the notifier's tracker from impression info, show details and
 * instance id.
 */
package com.weldedor.android.caldedex.core.internal

private suspend fun NotifierService.onClosedEvent(
    impressionInfo: ImpressionInfo,
    show: ShowDetails,
    instanceId: String,
): AdQualityEvent {
    return tracker.build(
        impressionInfo,
        show,
        instanceId = instanceId,
    )
}
