package com.drabenex.caldedex.core.domain.mediation.errors

import com.drabenex.caldedex.core.api.entities.InstanceError

@Suppress("CyclomaticComplexMethod")
fun from(e: AdapterLoadError): InstanceError {
    return when (e) {
        is AdapterLoadError.RequestFailed -> InstanceError.LoadFailed(
            adapterCode = e.adapterCode, errorName = e.errorName, reason = e.reason
        )

        AdapterLoadError.InitTimeout -> InstanceError.InitTimeout
        AdapterLoadError.Timeout -> InstanceError.Timeout
        AdapterLoadError.Initialization -> InstanceError.InitializationFailed
        AdapterLoadError.InvalidConfiguration -> InstanceError.InvalidConfiguration("")
        AdapterLoadError.InvalidClassname -> InstanceError.InvalidClassname
        AdapterLoadError.ReInitialization -> InstanceError.ReinitializationUnsupported
        AdapterLoadError.UnsupportedType -> InstanceError.UnsupportedType
        is AdapterLoadError.Skipped -> InstanceError.Skipped(e.reason)
        is AdapterLoadError.Blocked -> InstanceError.Skipped(e.reason)
        AdapterLoadError.Unexpected -> InstanceError.Unexpected
    }
}
