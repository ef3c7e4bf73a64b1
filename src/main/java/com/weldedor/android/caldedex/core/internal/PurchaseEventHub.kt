package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.AppEvent
import com.drabenex.caldedex.core.api.entities.PurchaseEvent

/** Hands the tracked purchases and app events on to a part that listens for them, if one does. */
internal object PurchaseEventHub {
    @Volatile
    var purchaseEventListener: ((PurchaseEvent) -> Unit)? = null

    @Volatile
    var appEventListener: ((AppEvent) -> Unit)? = null

    fun hasActiveSink(): Boolean = appEventListener != null

    fun track(event: AppEvent) {
        appEventListener?.invoke(event)
    }
}
