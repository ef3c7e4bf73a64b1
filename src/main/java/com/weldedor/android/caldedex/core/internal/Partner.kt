/*
 * Holds one partner's adapter configuration as immutable data, with optional bid slots grouped
 * under string keys.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.initialization.entities.BidSlot

data class Partner(
    val id: String,
    val name: String,
    val className: String,
    val params: Map<String, Any>,
    val bidConfig: Map<String, List<BidSlot>>?,
    val initTimeout: Long,
    val earlyInit: Boolean,
    val mode: AdapterMode
)
