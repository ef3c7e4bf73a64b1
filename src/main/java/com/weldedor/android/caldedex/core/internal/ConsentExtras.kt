package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles

/**
 * Adds to the parameters that go to a network, plugin or ad quality service every adapter toggle
 * ("adapter_…") the init answer turned on, as true, the way the adapters read them.
 */
internal fun addConsentExtras(params: MutableMap<String, Any>) {
    CaldeDexToggles.all.filter { it.startsWith("adapter_") }.forEach { params[it] = true }
}
