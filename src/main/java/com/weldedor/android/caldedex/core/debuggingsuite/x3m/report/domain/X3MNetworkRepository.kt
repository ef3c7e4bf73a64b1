package com.weldedor.android.caldedex.core.debuggingsuite.x3m.report.domain

import com.weldedor.android.caldedex.core.internal.Partner

/**
 * Contract for saving and reading back the Partner list.
 */
internal interface X3MNetworkRepository {
    fun save(partners: List<Partner>)
    fun getPartners(): List<Partner>
}
