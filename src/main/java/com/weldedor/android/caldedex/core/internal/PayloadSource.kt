/*
 * Supplies consent data, either as an immediate read or by a suspending fetch.
 */
package com.weldedor.android.caldedex.core.internal

internal interface PayloadSource {
    fun getPayload(): ConsentData
    suspend fun fetchPayload(): ConsentData
}
