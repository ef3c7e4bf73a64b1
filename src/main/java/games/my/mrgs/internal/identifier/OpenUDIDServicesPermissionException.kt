package games.my.mrgs.internal.identifier

import androidx.annotation.RestrictTo

/**
 * An instance of [Exception] which is delivered when current application is not allowed
 * to interact with services that provide OpenUDID.
 *
 * @hide
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class OpenUDIDServicesPermissionException : Exception("There is no allowed permission.")
