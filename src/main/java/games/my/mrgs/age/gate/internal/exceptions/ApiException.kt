/*
 * Open base exception that pairs a numeric error code with a message.
 */
package games.my.mrgs.age.gate.internal.exceptions

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal open class ApiException(val code: Int, message: String) : Exception(message)
