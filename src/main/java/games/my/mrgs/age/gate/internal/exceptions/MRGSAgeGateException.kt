/*
 * Exception with a code and message but outside the ApiException hierarchy, so catching
 * ApiException misses it.
 */
package games.my.mrgs.age.gate.internal.exceptions

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class MRGSAgeGateException(val code: Int, message: String) : Exception(message)
