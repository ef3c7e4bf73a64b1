/*
 * Keeps each group's entries in app-private SharedPreferences. The key is the group id as decimal
 * text, and the value is a JSON array of {id, message, payload} in arrival order. Every reader
 * parses the stored text afresh, so all instances see the same groups. Locks are per object, and
 * instance() makes a new object on each call.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.utils.MRGSJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shown local notifications of each group (group id 0 is none), kept until the group is clicked
 * or dismissed. A group of two or more is shown as one notification, under its first one's id.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class MRGSPushNotificationGrouping {
    private static final String PREFERENCES = "mrgs.notification.groups";

    @NonNull
    private final SharedPreferences preferences;

    private MRGSPushNotificationGrouping(@NonNull Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @NonNull
    static MRGSPushNotificationGrouping instance(@NonNull Context context) {
        // A new object each time, so the synchronized methods only exclude callers that share one
        // instance.
        return new MRGSPushNotificationGrouping(context);
    }

    @NonNull
    private JSONArray group(int groupId) {
        // A missing key falls back to "[]". Unparsable stored text also yields an empty array, so
        // readers see an empty group instead of an exception.
        try {
            return new JSONArray(preferences.getString(String.valueOf(groupId), "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    synchronized void add(int groupId, int notificationId, @NonNull MRGSMap developerPayload, @Nullable String message) {
        // Group 0 means "no group", so nothing is stored and the group never becomes visible.
        if (groupId == 0) {
            return;
        }
        try {
            // Reads the array, appends, and writes it back. Synchronized so two adds on this
            // object do not drop an entry. A null message leaves the "message" key out, because
            // org.json's put removes keys whose value is null.
            JSONArray group = group(groupId).put(new JSONObject()
                    .put("id", notificationId)
                    .put("message", message)
                    .put("payload", new JSONObject(developerPayload)));
            preferences.edit().putString(String.valueOf(groupId), group.toString()).apply();
        } catch (JSONException e) {
            // Rethrown unchecked, so callers do not have to handle JSONException.
            throw new IllegalArgumentException(e);
        }
    }

    @NonNull
    List<String> getGroupMessages(int groupId) {
        JSONArray group = group(groupId);
        List<String> messages = new ArrayList<>(group.length());
        for (int i = 0; i < group.length(); i++) {
            // An entry without a message yields an empty string.
            messages.add(group.optJSONObject(i).optString("message"));
        }
        return messages;
    }

    @NonNull
    List<MRGSMap> getGroupPayloads(int groupId) {
        JSONArray group = group(groupId);
        List<MRGSMap> payloads = new ArrayList<>(group.length());
        for (int i = 0; i < group.length(); i++) {
            MRGSMap payload = MRGSJson.mapWithString(group.optJSONObject(i).optJSONObject("payload").toString());
            // A null map becomes an empty one, so the list has as many items as the group.
            payloads.add(payload != null ? payload : new MRGSMap());
        }
        return payloads;
    }

    boolean isGroupVisible(int groupId) {
        // One stored entry gives false and two give true. Group 0 is never visible.
        return groupId != 0 && group(groupId).length() > 1;
    }

    int getNotificationId(int groupId) {
        JSONArray group = group(groupId);
        // Ids [7, 9] give 7, the first added. An empty group gives 0.
        return group.length() > 0 ? group.optJSONObject(0).optInt("id") : 0;
    }

    synchronized void remove(int groupId) {
        preferences.edit().remove(String.valueOf(groupId)).apply();
    }
}
