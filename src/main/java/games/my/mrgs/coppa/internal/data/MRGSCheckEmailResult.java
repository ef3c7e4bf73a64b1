/*
 * Wraps the check answer as a list of MRGSEmailToken, one per array item in the server's order,
 * built once in the constructor. getTokens returns that same mutable list.
 */
package games.my.mrgs.coppa.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to the check of the sent e-mails' tokens.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSCheckEmailResult {
    @NonNull
    private final List<MRGSEmailToken> tokens = new ArrayList<>();

    public MRGSCheckEmailResult(@NonNull JSONArray response) {
        for (int i = 0; i < response.length(); i++) {
            tokens.add(new MRGSEmailToken(response.optJSONObject(i)));
        }
    }

    @NonNull
    public List<MRGSEmailToken> getTokens() {
        return tokens;
    }
}
