/*
 * Converts ad results into WaterfallInstance event records, with the values each field takes
 * depending on whether a result is a Success or a Failure.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.InstanceError

internal fun AdResult.Timed.toEventData(): WaterfallInstance {
    // A Success supplies its own sub-network, ecpm and creative ID. For any other result,
    // subNetworkCode and creativeId are null, subNetwork falls back to the adapter code, ecpm
    // comes from information, and only a Failure fills the response time and error code.
    return WaterfallInstance(
        instanceId = information.instanceId,
        adapterCode = information.adapterCode,
        subNetworkCode = if (this is AdResult.Success) subNetwork else null,
        network = information.network.name,
        subNetwork = if (this is AdResult.Success) mappedSubNetwork else information.adapterCode,
        ecpm = if (this is AdResult.Success) ecpm else information.ecpm,
        creativeId = if (this is AdResult.Success) creativeId else null,
        loadTime = latency.inWholeMilliseconds,
        responseTime = if (this is AdResult.Failure) responseLatency?.inWholeMilliseconds else null,
        error = if (this is AdResult.Failure) error.instanceErrorCode() else null,
        extras = information.extras,
        event = information.origin?.let {
            EventOrigin(it.type.name, it.lifecycleId, it.waterfallId, it.placementId)
        }
    )
}

/**
 * Maps each error to a short code, and a Skipped error keeps its reason only when that reason is
 * "low_memory", otherwise it becomes "skipped".
 */
private fun InstanceError.instanceErrorCode(): String = when (this) {
    is InstanceError.LoadFailed -> {
        // Example: adapterCode 7 and errorName "nofill" give "7_nofill", one of them alone gives
        // just that value, and neither gives "network".
        if (adapterCode != null && errorName != null) "${adapterCode}_$errorName" else adapterCode?.toString()
            ?: errorName ?: "network"
    }
    InstanceError.InitTimeout -> "init_timeout"
    InstanceError.Timeout -> "timeout"
    InstanceError.InitializationFailed -> "init"
    is InstanceError.InvalidConfiguration -> "config"
    InstanceError.InvalidClassname -> "classname"
    InstanceError.UnsupportedType -> "unsupported"
    is InstanceError.Skipped -> if (reason == "low_memory") reason else "skipped"
    InstanceError.ReinitializationUnsupported -> "reinit"
    InstanceError.Unexpected -> "unexpected"
}

/**
 * Results that are not Timed are dropped, so the list can be shorter than the input.
 */
internal fun List<AdResult>.toEventDataList(): List<WaterfallInstance> = mapNotNull { it as? AdResult.Timed }.map { it.toEventData() }
