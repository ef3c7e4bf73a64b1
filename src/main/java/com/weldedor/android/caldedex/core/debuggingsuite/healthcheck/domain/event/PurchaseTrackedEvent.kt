/*
 * Records a tracked purchase; price is required, while sku and name may be null.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event

internal data class PurchaseTrackedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val sku: String?,
    val name: String?,
    val price: String
) : HealthCheckEvent
