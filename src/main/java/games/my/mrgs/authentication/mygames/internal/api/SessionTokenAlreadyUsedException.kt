/*
 * Marks an HTTP 410 reply to the auth check, keeping code 410 inside MRGSHttpException.
 */
package games.my.mrgs.authentication.mygames.internal.api

import androidx.annotation.RestrictTo
import games.my.mrgs.internal.api.exceptions.MRGSHttpException

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class SessionTokenAlreadyUsedException(message: String) : MRGSHttpException(410, message)
