package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.CustomProperties
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

/** What an analytics event tells, by kind; the events batch sends each as its [AnalyticsEvent3]. */
internal sealed class EventDetails {
    /** An ad lifecycle's waterfall; the batch sends it with the type of the event's source. */
    data class Generic(val waterfall: AnalyticsEvent3.Waterfall) : EventDetails()

    /** An ad opportunity: the ad space of [status], whether an ad was ready or capped, the ready placements and capping rules. */
    data class Status(
        val status: AdType,
        val message: String?,
        val isPrimary: Boolean,
        val isSecondary: Boolean,
        val primaryNames: Set<String>,
        val secondaryNames: Set<String>,
    ) : EventDetails()

    /** An app event, with its properties; [flag] is set for a custom event. */
    data class Properties(
        val name: String,
        val customProperties: CustomProperties?,
        val flag: Boolean?,
    ) : EventDetails()

    /** A failure that a part of the SDK reports, with its sub-event [message]. */
    sealed class Failure(val name: String, val message: String) : EventDetails() {
        /** A plugin's failure (an ad blocked by ad quality), with its reason and the ad's lifecycle. */
        class Plugin(name: String, message: String, val reason: String?, val details: Generic) : Failure(name, message)
    }
}

/** The name the trackers and the show notifier give an event's details. */
internal typealias AdQualityEvent = EventDetails
