/*
 * Declares the two suspend calls the MyGames login flow makes to the server: exchanging a session
 * token for credentials, and checking whether a profile exists.
 */
package games.my.mrgs.authentication.mygames.internal.api

import androidx.annotation.RestrictTo
import games.my.mrgs.authentication.MRGSCredentials

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal interface ServerApi {

    suspend fun checkAuthentication(
        sessionToken: String,
        host: String,
        userId: String?
    ): MRGSCredentials

    suspend fun isSubscribed(
        lang: String,
        sezamId: String?,
        inGameUserId: String?,
        host: String?
    ): Boolean
}
