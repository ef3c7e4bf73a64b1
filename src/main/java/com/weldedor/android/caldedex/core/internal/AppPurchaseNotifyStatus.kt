package com.weldedor.android.caldedex.core.internal

/**
 * A stored purchase's notify state, as its amount_usd column keeps it: unconverted until an answer
 * of caldedex/purchase gave its USD amount. The purchases of one state are notified in one flow.
 */
internal enum class AppPurchaseNotifyStatus(val value: Int) {
    UNCONVERTED(0),
    CONVERTED(1);

    val flowId: String get() = name

    companion object {
        fun fromValue(value: Int): AppPurchaseNotifyStatus = entries.first { it.value == value }
    }
}

internal val PurchaseEntity.notifyStatus: Int
    get() = (if (usdAmount == null) AppPurchaseNotifyStatus.UNCONVERTED else AppPurchaseNotifyStatus.CONVERTED).value
