package games.my.mrgs.coppa.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import org.json.JSONObject;

/**
 * The server's state of one sent e-mail: still valid (not expired) and whether the parent
 * confirmed it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSEmailToken {
    @NonNull
    private final String token;
    private final boolean valid;
    private final boolean proceeded;

    public MRGSEmailToken(@NonNull JSONObject json) {
        token = json.optString("token");
        valid = json.optBoolean("valid");
        proceeded = json.optBoolean("proceeded");
    }

    @NonNull
    public String getToken() {
        return token;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isProceeded() {
        return proceeded;
    }
}
