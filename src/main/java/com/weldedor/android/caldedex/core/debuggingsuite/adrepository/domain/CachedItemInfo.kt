/*
 * Immutable value describing one cached ad item: its identifiers, ad network, mediation, eCPM and
 * priority, with placement name and winner position possibly null.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.adrepository.domain

data class CachedItemInfo(
    val id: String,
    val placementId: String,
    val placementName: String?,
    val instanceId: String,
    val winnerPosition: Int?,
    val adNetwork: String,
    val mediation: String,
    val ecpm: Double,
    val priority: Int,
)
