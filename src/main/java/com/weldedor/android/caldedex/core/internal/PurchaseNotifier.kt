/*
 * Reports a purchase to the api, trying up to three times, and returns the usd revenue from a
 * successful response, or null. A success also passes the returned context to the user context
 * service. A 400 response stops without revenue. Any other failing response or thrown exception
 * moves on to the next attempt.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.core.utils.logging.Category

internal class PurchaseNotifier(
    private val api: PurchaseApi,
    private val config: UserContextService?,
) : PurchaseNotifierApi {

    override suspend fun notifyPurchase(purchase: Purchase2): Double? {
        var revenue: Double? = null
        // Built once before the loop, so every attempt sends the same context. It is null when
        // there is no service or the service has no context.
        val userContextDto = config?.userContext()?.let { context ->
            UserContextDto(context.values.map { UserContextItemDto(it.encoding, it.version, it.hash, it.data) })
        }
        for (attempt in 0 until 3) {
            try {
                logAttempt(attempt, purchase.transactionId)
                val response = api.purchase(PurchaseRequestDto.Factory.create(purchase, userContextDto))
                if (response.isSuccessful) {
                    val revenueInfo = response.body()
                    config?.update(revenueInfo?.context?.toModel())
                    // Revenue can still be null after a success if the body or its usd value is
                    // missing.
                    revenue = revenueInfo?.usd
                    break
                } else if (response.code() == 400) {
                    CaldeDexLogger.warning(Category.purchases) { currencyError(purchase) }
                    break
                }
            } catch (e: Exception) {
                CaldeDexLogger.warning(Category.purchases) { notifyErrorMessage(purchase, e) }
            }
        }
        return revenue
    }

    private companion object {
        fun logAttempt(attempt: Int, transactionId: String) {
            // The first attempt is not logged, so logged attempts start at #2.
            if (attempt!=0) {
                CaldeDexLogger.debug(Category.purchases) { attemptMessage(attempt, transactionId) }
            }
        }

        fun attemptMessage(attempt: Int, transactionId: String) =
            "Attempt #${attempt+1} to notify purchase $transactionId"

        fun notifyErrorMessage(purchase: Purchase2, e: Exception) =
            "Error notifying purchase ${purchase.transactionId}: ${e.message}"

        fun currencyError(purchase: Purchase2) = "Purchase ${purchase.transactionId} currency is not valid."
    }
}
