package games.my.mrgs.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A custom profile: its fields, and the time it was last updated (set by the tracker when it is
 * sent).
 */
public class MRGSTrackerProfile {
    @NonNull
    private final Map<String, Object> fields;
    private int updateTime;

    public MRGSTrackerProfile(@Nullable Map<String, Object> fields) {
        this.fields = fields != null ? new HashMap<>(fields) : new HashMap<>();
    }

    void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    @NonNull
    JSONObject toJson() throws JSONException {
        return new JSONObject(fields).put("updateTime", updateTime);
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{fields=" + fields + ", updateTime=" + updateTime + "}";
    }
}
