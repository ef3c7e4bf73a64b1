/*
 * Holds a parsed access token and judges its validity against a start reading from
 * MRGS.elapsedRealtime, with expiry at timestamp plus expireInSeconds. A token parsed from a
 * server reply is stamped now. One restored from JSON keeps its saved timestamp, so its age
 * carries across restores.
 */
package games.my.mrgs.internal.auth;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
final class AuthToken {

    private static final String J_ACCESS_TOKEN = "access_token";
    private static final String J_TOKEN_TYPE = "token_type";
    private static final String J_SCOPE = "scope";
    private static final String J_EXPIRES_IN = "expires_in";
    private static final String J_ACCESS_TOKEN_EXPIRE = "access_token_expire";

    private static final String J_TIMESTAMP = "timestamp";

    public final String accessToken;
    public final String tokenType;
    public final String scope;
    public final int expireInSeconds;
    public final int accessTokenExpireSeconds;

    private final long timestamp;

    /**
     * Lenient parse of a server reply: every field falls back to a default when absent, except
     * access_token_expire, whose absence throws JSONException.
     */
    public AuthToken(@NonNull String json) throws JSONException {
        final JSONObject jsonObject = new JSONObject(json);

        accessToken = jsonObject.optString(J_ACCESS_TOKEN);
        tokenType = jsonObject.optString(J_TOKEN_TYPE);
        scope = jsonObject.optString(J_SCOPE);
        expireInSeconds = jsonObject.optInt(J_EXPIRES_IN);
        accessTokenExpireSeconds = jsonObject.getInt(J_ACCESS_TOKEN_EXPIRE);
        timestamp = MRGS.elapsedRealtime();
    }

    /**
     * Strict parse used for stored tokens: every field except timestamp must be present, or
     * JSONException is thrown.
     */
    public AuthToken(@NonNull JSONObject jsonObject) throws JSONException {
        accessToken = jsonObject.getString(J_ACCESS_TOKEN);
        tokenType = jsonObject.getString(J_TOKEN_TYPE);
        scope = jsonObject.getString(J_SCOPE);
        expireInSeconds = jsonObject.getInt(J_EXPIRES_IN);
        accessTokenExpireSeconds = jsonObject.getInt(J_ACCESS_TOKEN_EXPIRE);
        timestamp = jsonObject.optLong(J_TIMESTAMP, MRGS.elapsedRealtime());
    }

    public boolean isAuthorized() {
        final long currentTimestamp = MRGS.elapsedRealtime();
        final long expirationTimestamp = timestamp + expireInSeconds;
        // True only from the start reading up to expiry, both ends included. A current reading
        // earlier than the start counts as not authorized.
        return currentTimestamp >= timestamp && expirationTimestamp >= currentTimestamp;
    }

    public boolean isSoonExpired(long delta) {
        final long currentTimestamp = MRGS.elapsedRealtime();
        final long expirationTimestamp = timestamp + expireInSeconds;
        // Example with timestamp 1000, expireInSeconds 3600 and delta 300: expiry is 4600, so at
        // 4300 the remaining 300 makes this true, while at 4200 the remaining 400 makes it false.
        return currentTimestamp < timestamp
                || expirationTimestamp <= currentTimestamp
                || expirationTimestamp - currentTimestamp <= delta;
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        // Writes timestamp along with the token fields so the strict constructor can restore the
        // original start reading.
        return new JSONObject()
                .put(J_ACCESS_TOKEN, accessToken)
                .put(J_TOKEN_TYPE, tokenType)
                .put(J_SCOPE, scope)
                .put(J_EXPIRES_IN, expireInSeconds)
                .put(J_ACCESS_TOKEN_EXPIRE, accessTokenExpireSeconds)
                .put(J_TIMESTAMP, timestamp);
    }
}
