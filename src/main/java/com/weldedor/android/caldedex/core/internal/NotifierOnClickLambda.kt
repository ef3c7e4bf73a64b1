/*
 * Wraps one tracking call so it can run later: invoking it hands the stored impression, show
 * details and tracking id to the source's tracker.
 */
package com.weldedor.android.caldedex.core.internal

internal class NotifierOnClickLambda(
    private val source: NotifierService,
    private val click: ImpressionInfo,
    private val context: ShowDetails,
    private val trackingId: String,
) {

    suspend operator fun invoke(): AdQualityEvent {
        return source.tracker.track(
            click,
            context,
            trackingId = trackingId,
        )
    }
}
