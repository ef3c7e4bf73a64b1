package games.my.mrgs.internal.identifier

import androidx.annotation.RestrictTo

/**
 * An instance of [Exception] which is delivered when there are no
 * applications available that contain internal services which are responsible to return identifier and hold
 * system integrity and normal functioning.
 *
 * @hide
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class OpenUDIDServicesNotAvailableException : Exception("There is not available service.")
