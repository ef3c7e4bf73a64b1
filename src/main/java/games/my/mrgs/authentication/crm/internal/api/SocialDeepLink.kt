/*
 * Holds a parsed deep link; expiresAt defaults to 0, subscribed to false.
 */
package games.my.mrgs.authentication.crm.internal.api

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
data class SocialDeepLink(
    val url: String,
    val expiresAt: Long,
    val subscribed: Boolean,
)
