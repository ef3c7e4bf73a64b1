/*
 * Holds the partner list in memory only: save replaces the whole list by reference, and
 * getPartners returns it, or an empty list before any save.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.x3m.report.infrastructure

import com.weldedor.android.caldedex.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import com.weldedor.android.caldedex.core.internal.Partner

internal class X3MInMemoryNetworkRepository : X3MNetworkRepository {

    private var partners: List<Partner> = emptyList()

    override fun getPartners(): List<Partner> = partners

    override fun save(partners: List<Partner>) {
        this.partners = partners
    }
}
