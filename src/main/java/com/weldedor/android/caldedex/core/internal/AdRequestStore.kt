/*
 * Suspending storage for AdRequestConfig values, saved whole and then loaded or removed by string
 * id.
 */
package com.weldedor.android.caldedex.core.internal

internal interface AdRequestStore {
    suspend fun saveRequest(data: AdRequestConfig)
    suspend fun loadRequest(id: String): AdRequestConfig?
    suspend fun removeRequest(id: String)
}
