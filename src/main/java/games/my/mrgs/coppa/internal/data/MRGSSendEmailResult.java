package games.my.mrgs.coppa.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import org.json.JSONObject;

/**
 * The server's answer to a parent's e-mail: the address and the token to check it by.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSSendEmailResult {
    @NonNull
    private final String email;
    @NonNull
    private final String token;

    public MRGSSendEmailResult(@NonNull JSONObject response) {
        email = response.optString("email");
        token = response.optString("token");
    }

    @NonNull
    public String getEmail() {
        return email;
    }

    @NonNull
    public String getToken() {
        return token;
    }
}
