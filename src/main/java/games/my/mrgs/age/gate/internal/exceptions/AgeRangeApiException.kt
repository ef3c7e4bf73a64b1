/*
 * Age range failure with a numeric code; a catch for ApiException also catches it.
 */
package games.my.mrgs.age.gate.internal.exceptions

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class AgeRangeApiException(code: Int, message: String) : ApiException(code, message)
