package com.drabenex.caldedex.core.domain.segmentation.purchases.repository.room

/**
 * One row of the purchases summaries (PurchaseDao.getSummaries*): a SKU, its purchase count, the
 * sum of their USD amounts and how many still lack one.
 */
data class PurchasesStatsReportEntity(
    val sku: String?,
    val purchaseCount: Int,
    val usdAmount: Double,
    val unconvertedCount: Int,
)
