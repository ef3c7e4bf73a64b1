/*
 * Hands a purchase to the repository's addPurchase, suspending until it returns.
 */
package com.weldedor.android.caldedex.core.internal

internal class AddPurchaseContinuation(private val repository: PurchaseRepository) {

    suspend fun resume(purchase: Purchase) = repository.addPurchase(purchase)
}
