/*
 * Converts in-app purchase summaries both ways between the core entity and the proxy DTO. Every
 * field is nullable and is copied without defaults.
 */
package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.api.entities.InAppPurchaseSummary

class InAppPurchaseSummaryDto(
    val totalAmountSpent: Double?,
    val currencyCode: String?,
    val numberOfPurchases: Int?
) {
    internal fun toInAppPurchaseSummary(): InAppPurchaseSummary = InAppPurchaseSummary(
        currencyCode = currencyCode,
        totalAmountSpent = totalAmountSpent,
        numberOfPurchases = numberOfPurchases
    )

    companion object {
        // The positional order here is amount, currency, count, which matches the constructor
        // rather than the named order used above.
        fun from(purchaseSummary: InAppPurchaseSummary) = InAppPurchaseSummaryDto(
            purchaseSummary.totalAmountSpent,
            purchaseSummary.currencyCode,
            purchaseSummary.numberOfPurchases
        )
    }
}
