package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.segmentation.purchases.repository.room.PurchasesStatsReportEntity

/** The purchases of a time frame, one entry per SKU. */
internal data class PurchasesReport(val products: List<PurchasesStatsReportEntity>)
