/*
 * JvmOverloads lets Java callers omit name, which defaults to null; sku is nullable but must be
 * passed.
 */
package com.drabenex.caldedex.core.domain.plugin.entities

/**
 * Data structure for Analytics purchases.
 */
public data class AnalyticsPurchaseEvent @JvmOverloads constructor(
    val amount: Double,
    val currency: String,
    val sku: String?,
    val name: String? = null
) {
    public companion object
}
