/*
 * Carries a purchase's amount, currency and optional identifiers and converts them into the core
 * PurchaseEvent; amount and currency are required, while sku, name and transactionId may be null.
 */
package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.api.entities.PurchaseEvent

class PurchaseEventDto(
    val amount: Double,
    val currency: String,
    val sku: String?,
    val name: String?,
    val transactionId: String?,
) {
    /**
     * Each field carries over unchanged, with its nullability.
     */
    internal fun toPurchaseEvent(): PurchaseEvent {
        return PurchaseEvent(
            amount = amount,
            currency = currency,
            sku = sku,
            name = name,
            transactionId = transactionId
        )
    }
}
