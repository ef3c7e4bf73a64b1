/*
 * Wraps the "mediationMapping" object of a config JSON and exposes it unchanged.
 */
package games.my.mrgs.internal.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class WeldeDorConfig {

    private static final String J_MEDIATION_MAPPING = "mediationMapping";

    @Nullable
    private final JSONObject mediationMapping;

    public WeldeDorConfig(@NonNull JSONObject json) {
        // optJSONObject gives null when the key is missing or its value isn't a JSON object, so
        // callers must handle a null mapping.
        this.mediationMapping = json.optJSONObject(J_MEDIATION_MAPPING);
    }

    @Nullable
    public JSONObject getMediationMapping() {
        return mediationMapping;
    }

    @Override
    public String toString() {
        return "WeldeDorConfig{" +
                "mediationMapping=" + mediationMapping +
                '}';
    }
}
