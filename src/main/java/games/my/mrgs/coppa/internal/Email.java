/*
 * Immutable record of one parent e-mail sent for confirmation, stored by CoppaStorage as a JSON
 * object with email, token and timestamp keys. create stamps the current time from MRGS.timeUnix,
 * and fromJson restores a stored record, throwing JSONException when a key is missing.
 */
package games.my.mrgs.coppa.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parent's e-mail sent for confirmation, with the server's token for it and when it was sent.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class Email {
    @NonNull
    private final String email;
    @NonNull
    private final String token;
    private final long timestamp;

    private Email(@NonNull String email, @NonNull String token, long timestamp) {
        this.email = email;
        this.token = token;
        this.timestamp = timestamp;
    }

    @NonNull
    public static Email create(@NonNull String email, @NonNull String token) {
        return new Email(email, token, MRGS.timeUnix());
    }

    @NonNull
    static Email fromJson(@NonNull JSONObject json) throws JSONException {
        return new Email(json.getString("email"), json.getString("token"), json.getLong("timestamp"));
    }

    @NonNull
    JSONObject toJson() throws JSONException {
        // Key names must match those fromJson reads, or stored e-mails can't be read back.
        return new JSONObject().put("email", email).put("token", token).put("timestamp", timestamp);
    }

    @NonNull
    public String getEmail() {
        return email;
    }

    @NonNull
    public String getToken() {
        return token;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
