package games.my.mrgs.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An event sent to an endpoint of its own, as "event/custom/"; its params are the event's fields.
 */
public class MRGSTrackerEvent {
    @NonNull
    public final String endpoint;
    @NonNull
    private final Map<String, Object> params;

    public MRGSTrackerEvent(@NonNull String endpoint, @Nullable Map<String, Object> params) {
        this.endpoint = endpoint;
        this.params = params != null ? new HashMap<>(params) : new HashMap<>();
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        return new JSONObject(params);
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSTrackerEvent{endpoint='" + endpoint + "', params=" + params + "}";
    }
}
