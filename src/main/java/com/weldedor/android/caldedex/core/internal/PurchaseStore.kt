/*
 * Suspending storage for purchase data: two durations, purchase records, amounts per product id,
 * and a name, plus flush and clear.
 */
package com.weldedor.android.caldedex.core.internal

internal interface PurchaseStore {
    suspend fun saveDurations(firstDuration: Long, secondDuration: Long)
    suspend fun saveRecord(purchase: PurchaseEntity)
    suspend fun saveAmount(productId: String, value: Double)
    suspend fun saveName(name: String)
    suspend fun flush()
    suspend fun clear()
}
