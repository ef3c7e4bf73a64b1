/*
 * Bundles a stored purchase entity with the session, app, device, consent, user and stats data
 * sent with it. Its transaction id is the entity's id.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.UserProperties

/** A stored purchase and what its notification (caldedex/purchase) sends with it. */
internal class Purchase(
    val entity: PurchaseEntity,
    val sessionId: String,
    val context: AppDetails,
    val deviceInfo: DeviceInfo,
    val consent: ConsentData,
    val userProperties: UserProperties,
    val sessionMetrics: GlobalStats,
    val abTests: List<ABTest>?,
    val test: Boolean,
    val verbose: Boolean,
) {
    val transactionId: String get() = entity.id
}

internal typealias Purchase2 = Purchase
