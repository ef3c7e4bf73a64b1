/*
 * Turns the callback-based current-user lookup into suspend calls that return null on error
 * instead of throwing.
 */
package games.my.mrgs.authentication.internal.utils

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSError
import games.my.mrgs.authentication.MRGSAuthentication
import games.my.mrgs.authentication.MRGSUser

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.suspendCancellableCoroutine

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal suspend fun MRGSAuthentication.getSezamIdOrNull(): String? = suspendCancellableCoroutine { cont ->
    getCurrentUser(object : MRGSAuthentication.UserCallback {
        override fun onError(e: MRGSError) {
            if (cont.isActive) cont.resume(null)
        }

        override fun onSuccess(user: MRGSUser) {
            if (cont.isActive) cont.resume(user.userId)
        }
    })
}

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal suspend fun MRGSAuthentication.getUserOrNull(): MRGSUser? = suspendCoroutine { cont ->
    getCurrentUser(object : MRGSAuthentication.UserCallback {
        override fun onError(error: MRGSError) {
            cont.resume(null)
        }

        override fun onSuccess(user: MRGSUser) {
            cont.resume(user)
        }
    })
}
