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
     * Only sku is renamed, to productId. Nullability carries over unchanged.
     */
    internal fun toPurchaseEvent(): PurchaseEvent {
        return PurchaseEvent(
            amount = amount,
            currency = currency,
            productId = sku,
            name = name,
            transactionId = transactionId
        )
    }
}
