package com.weldedor.android.caldedex.core.internal

/** The policy of an ad type whose sampled events are listed: those are sent on. */
internal class ListWaterfall(private val events: List<AdEvent2>) : NotificationPolicy {
    override fun shouldNotify(event: AdEvent2): Boolean = event in events
}
