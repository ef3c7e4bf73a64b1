package com.weldedor.android.caldedex.core.internal

/** The policy of an ad type with no sampled events: none is sent on. */
internal class EmptyWaterfall : NotificationPolicy {
    override fun shouldNotify(event: AdEvent2): Boolean = false
}
