/*
 * Suspends the caller until getOpenUDID hands its id to the callback, then returns it; no
 * cancellation handler is registered.
 */
package games.my.mrgs.internal.utils

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSDevice
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
suspend fun MRGSDevice.getDeviceId(): String = suspendCancellableCoroutine { continuation ->
    getOpenUDID { openUDID ->
        continuation.resume(openUDID)
    }
}
