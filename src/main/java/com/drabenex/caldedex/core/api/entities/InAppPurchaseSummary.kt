package com.drabenex.caldedex.core.api.entities

/**
 * What the user has spent in the app, part of the user properties sent with the SDK's requests.
 */
data class InAppPurchaseSummary(
    val currencyCode: String? = null,
    val totalAmountSpent: Double? = null,
    val numberOfPurchases: Int? = null,
)
