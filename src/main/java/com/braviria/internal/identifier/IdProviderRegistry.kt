/*
 * Keeps id providers keyed by each IdType's integer id and forwards lookups to them; a type with
 * no provider yields null, or false for availability.
 */
package com.braviria.internal.identifier

import com.braviria.internal.IdType

internal class IdProviderRegistry(startBundle: LinkedHashMap<IdType, IdProvider>) {

    private val providers = mutableMapOf<Int, IdProvider>()

    /**
     * Two types sharing an id keep whichever provider comes later in the bundle's order.
     */
    init {
        for ((idType, provider) in startBundle) {
            providers[idType.id] = provider
        }
    }

    fun getLastId(idType: IdType): String? {
        return providers[idType.id]?.idLast
    }

    fun isProviderAvailable(idType: IdType): Boolean {

        return providers[idType.id]?.isAvailable == true
    }

    fun getProvider(idType: IdType): IdProvider? = providers[idType.id]

    suspend fun getOrRequestId(idType: IdType): IdProvider.IdInfo? {
        return providers[idType.id]?.getOrRequest()
    }
}
