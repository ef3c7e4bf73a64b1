/*
 * Translates each AdapterLoadError subtype into an InstanceError, with toInstanceError only
 * delegating to map; both are JvmStatic so Java callers can use them without going through
 * INSTANCE.
 */
package com.drabenex.caldedex.core.domain.mediation.errors

import com.drabenex.caldedex.core.api.entities.InstanceError

/** Turns an adapter's load error into the instance error the public API reports. */
object AdapterLoadErrorMapper {
@JvmStatic
fun toInstanceError(e: AdapterLoadError): InstanceError = map(e)

@JvmStatic
@Suppress("CyclomaticComplexMethod")
fun map(e: AdapterLoadError): InstanceError {
    // The when covers the sealed class with no else branch, so adding an AdapterLoadError subtype
    // fails compilation until it is mapped here; Blocked is reported as InstanceError.Skipped with
    // its reason.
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
}
