/*
 * An IOException that also carries an HTTP status code alongside its message.
 */
package games.my.mrgs.internal.api.exceptions

import androidx.annotation.RestrictTo
import java.io.IOException

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
open class MRGSHttpException(val code: Int, override val message: String): IOException(message)
