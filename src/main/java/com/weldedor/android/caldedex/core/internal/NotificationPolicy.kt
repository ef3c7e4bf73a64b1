package com.weldedor.android.caldedex.core.internal

/** Which ad events of one ad type are sent on. */
internal fun interface NotificationPolicy {
    fun shouldNotify(event: AdEvent2): Boolean
}
