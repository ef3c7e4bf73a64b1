package com.weldedor.android.caldedex.core.debuggingsuite.x3m.report.domain

import com.weldedor.android.caldedex.core.internal.Partner2

/**
 * Contract for saving and reading back the Partner2 list.
 */
internal interface X3MNetworkRepository {
    fun save(partners: List<Partner2>)
    fun getPartners(): List<Partner2>
}
