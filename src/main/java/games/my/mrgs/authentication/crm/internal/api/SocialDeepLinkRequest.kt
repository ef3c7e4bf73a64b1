package games.my.mrgs.authentication.crm.internal.api

import androidx.annotation.RestrictTo
import games.my.mrgs.authentication.crm.MRGSCRMNetwork

/**
 * What the deep-link endpoint is sent; the optional fields left null are not sent.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
data class SocialDeepLinkRequest(
    val network: MRGSCRMNetwork,
    val userId: String,
    val lang: String,
    val email: String? = null,
    val accessToken: String? = null,
    val country: String? = null,
    val language: String? = null,
    val platform: String? = null,
    val sessionToken: String? = null,
    val host: String? = null,
    val authUserId: String? = null,
)
