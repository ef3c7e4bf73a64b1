/*
 * Exposes a list of partners and a save method taking a new list.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.inapp

import com.weldedor.android.caldedex.core.internal.Partner

interface NetworkRepository {
    val partners: List<Partner>
    fun save(partners: List<Partner>)
}
