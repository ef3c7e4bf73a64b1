package games.my.mrgs.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The current user's profile; the tracker sets the user id from MRGSUsers when it is sent.
 */
public class MRGSTrackerUserProfile extends MRGSTrackerProfile {
    @Nullable
    private String userId;

    public MRGSTrackerUserProfile(@Nullable Map<String, Object> fields) {
        super(fields);
    }

    void setUserId(@Nullable String userId) {
        this.userId = userId;
    }

    @NonNull
    @Override
    JSONObject toJson() throws JSONException {
        return super.toJson().putOpt("userId", userId);
    }
}
