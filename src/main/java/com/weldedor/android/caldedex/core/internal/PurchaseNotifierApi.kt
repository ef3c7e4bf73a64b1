package com.weldedor.android.caldedex.core.internal

/** Notifies a purchase to the backend; the answer is its USD amount, or null. */
internal interface PurchaseNotifierApi {
    suspend fun notifyPurchase(purchase: Purchase2): Double?
}
