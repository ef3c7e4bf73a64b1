/*
 * Shared constants for the MyGames sign-in code: the default host, a session token key, session
 * token timing, request paths and field names.
 */
package games.my.mrgs.authentication.mygames.internal

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
object MyGamesDefines {
    internal const val TAG = "MRGSMyGamesAuth"

    const val DEFAULT_HOST = "account.my.games"
    const val KEY_SESSION_TOKEN = "games.my.mrgs.auth.mygames.session_token"

    /**
     * 60 * 60 * 24 gives 86400, one day if counted in seconds.
     */
    const val SESSION_TOKEN_LIFETIME = 60 * 60 * 24

    const val CHECK_SESSION_TOKEN_INTERVAL = 5
    /**
     * With an interval of 5, 27 attempts span 5 * 27 = 135 interval units.
     */
    const val CHECK_SESSION_TOKEN_LIMIT_ATTEMPT = 27

    const val PATH_HUB = "pub/mygamesHub.php"
    const val PATH_SUBSCRIPTION = "/subscription/"

    const val J_IN_GAME_ID = "ingame_id"
    const val J_PLATFORM = "platform"
    const val J_LANG = "lang"
    const val J_CLIENT_ID = "client_id"
    const val J_ACCESS_TOKEN = "access_token"
    const val J_SESSION_TOKEN = "session_token"
}
