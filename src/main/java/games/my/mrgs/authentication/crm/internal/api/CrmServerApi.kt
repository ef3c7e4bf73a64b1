package games.my.mrgs.authentication.crm.internal.api

import androidx.annotation.RestrictTo

/**
 * Library-internal access to the CRM subscription endpoints. Both calls suspend, and
 * CrmServerApiImpl throws MRGSHttpException when the status is not successful.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
interface CrmServerApi {

    /**
     * Creates social deep link for a user.
     *
     * @param request Parameters for creating a social deep link.
     * @return The created social deep link.
     */
    suspend fun createSocialDeepLink(request: SocialDeepLinkRequest): SocialDeepLink

    /**
     * Get list of subscriptions to social networks.
     *
     * @param userId current user ID.
     * @param lang language code.
     * @param sezamUserId Optional Sezam user ID.
     * @return The list of user subscriptions.
     */
    suspend fun getSubscriptions(
        userId: String,
        lang: String,
        sezamUserId: String? = null,
    ): List<NetworkSubscription>
}
