package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model

/**
 * A mediator whose own debugger the suite can open; className is the part of an adapter's class
 * name that tells the mediator.
 */
internal enum class MediatorDebugger(val className: String) {
    MAX("applovin"),
    MELVELIX("melvelix"),
    FAIRBID("fairbid"),
    ADMOB("google_ads"),
    X3M("x3m"),
}
