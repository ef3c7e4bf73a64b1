/*
 * Static helpers for the authentication module: they resolve MY.GAMES settings, check token expiry
 * and flatten users and tokens into Bundles. findMyGamesParams prefers params passed in code and
 * only falls back to the "MyGames" JSON object through parseMyGamesAuth. The two expiry checks
 * read the token's expiration date against MRGS.timeUnix(), and both treat a non-positive date as
 * a token that never expires.
 */
package games.my.mrgs.authentication.internal;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSMyGamesAuthParams;
import games.my.mrgs.authentication.MRGSUser;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AuthUtils {

    private static final String J_MY_GAMES = "MyGames";
    private static final String J_MY_GAMES_CLIENT_ID = "clientId";
    private static final String J_MY_GAMES_USE_DEV_ENVIRONMENT = "devEnvironmentEnabled";
    private static final String J_MY_GAMES_HOST = "host";

    private static final String J_GOOGLE_GAMES = "GoogleGames";
    private static final String J_GOOGLE_GAMES_REQUEST_TOKEN = "RequestToken";
    private static final String J_GOOGLE_GAMES_LIBRARY_VERSION = "libraryVersion";
    private static final String J_GOOGLE_GAMES_CLIENT_ID = "clientId";
    private static final String J_GOOGLE_GAMES_ONLY_SING_IN = "onlySignIn";

    private static final String J_ENABLE = "enable";
    /**
     * Five minutes expressed as seconds (300), so expiration dates and MRGS.timeUnix() are
     * compared in seconds.
     */
    private static final long MIN_EXPIRED_TIME = TimeUnit.MINUTES.toSeconds(5);

    private AuthUtils() {
    }

    /**
     * An entry in moduleParams wins even if the JSON also has a "MyGames" object. Without such an
     * entry, the result is null unless that JSON exists and is enabled.
     */
    @Nullable
    static MRGSMyGamesAuthParams findMyGamesParams(
        @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
        @NonNull Map<String, JSONObject> moduleJson) {
        if (moduleParams.containsKey(MRGSMyGamesAuthParams.class)) {
            return (MRGSMyGamesAuthParams) moduleParams.get(MRGSMyGamesAuthParams.class);
        }
        JSONObject json = moduleJson.get(J_MY_GAMES);
        return parseMyGamesAuth(json);
    }

    /**
     * Example: expiration 1000 and now 800 leave 200 seconds, which is within 300, so this returns
     * true. With expiration 1400 it returns false. An already expired token also counts as almost
     * expired.
     */
    public static boolean isAlmostExpired(@NonNull MRGSAccessToken accessToken) {
        long expirationDate = accessToken.getExpirationDate();
        if (expirationDate <= 0) {
            return false;
        }
        return expirationDate - MRGS.timeUnix() <= MIN_EXPIRED_TIME;
    }

    /**
     * A date equal to the current time already counts as expired.
     */
    public static boolean isExpired(@NonNull MRGSAccessToken accessToken) {
        long expirationDate = accessToken.getExpirationDate();
        if (expirationDate <= 0) {
            return false;
        }
        return expirationDate <= MRGS.timeUnix();
    }

    /**
     * Returns null when json is null or "enable" is missing or false. A missing clientId or host
     * becomes an empty string through optString, and the dev environment defaults to false.
     */
    @Nullable
    @VisibleForTesting
    static MRGSMyGamesAuthParams parseMyGamesAuth(@Nullable JSONObject json) {
        if (json != null && json.optBoolean(J_ENABLE, false)) {
            String clientId = json.optString(J_MY_GAMES_CLIENT_ID);
            MRGSMyGamesAuthParams params = MRGSMyGamesAuthParams.init(clientId);
            params.setHost(json.optString(J_MY_GAMES_HOST));
            params.setDevEnvironment(json.optBoolean(J_MY_GAMES_USE_DEV_ENVIRONMENT, false));
            return params;
        }
        return null;
    }


    @NonNull
    public static Bundle toBundle(@NonNull String social, @NonNull MRGSUser user) {
        Bundle bundle = new Bundle();
        bundle.putString("social", social);
        bundle.putString("userId", user.getUserId());
        bundle.putString("name", user.getFullName());
        bundle.putString("nick", user.getNickName());
        bundle.putString("birthDate", user.getBirthDate());
        bundle.putString("gender", user.getGender());
        bundle.putString("avatarUrl", user.getAvatarUrl());
        return bundle;
    }

    /**
     * A null token yields an empty Bundle rather than null, so callers always get a Bundle back.
     */
    @NonNull
    public static Bundle toBundle(MRGSAccessToken accessToken) {
        Bundle bundle = new Bundle();
        if (accessToken != null) {
            bundle.putString("accessToken", accessToken.getAccessToken());
            bundle.putString("tokenSecret", accessToken.getTokenSecret());
            bundle.putLong("expirationDate", accessToken.getExpirationDate());
        }
        return bundle;
    }
}
