/*
 * All state lives in one JSONObject. Each getter reads one key with the JSON opt defaults, and
 * each setter writes one key through set. Because of this, getJson and create(String) round-trip
 * the whole notification, including keys this class has no setter for, such as the group and
 * custom-view fields.
 */
package games.my.mrgs.notifications;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.utils.MRGSJson;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notification: a local one to schedule, or the preview of one about to be shown. It is kept as
 * JSON, the form in which local notifications are stored. Its date's time counts Unix seconds, as
 * the scheduling reads it.
 */
public class MRGSPushNotification {
    /**
     * Mutable in place: setters write straight into it, so every holder of this object sees their
     * changes.
     */
    @NonNull
    private final JSONObject json;

    private MRGSPushNotification(@NonNull JSONObject json) {
        this.json = json;
    }

    /** A notification from its JSON form ({@link #getJson()}). */
    @NonNull
    public static MRGSPushNotification create(@NonNull String json) {
        try {
            // Any JSON object is accepted. Keys it lacks later read as defaults: 0, null, -1000
            // for visibility, or an empty map.
            return new MRGSPushNotification(new JSONObject(json));
        } catch (JSONException e) {
            // JSONException is turned into an unchecked IllegalArgumentException, so callers need
            // no try block. The rejected text is kept in the message.
            throw new IllegalArgumentException("Not a notification: " + json, e);
        }
    }

    @NonNull
    public static MRGSPushNotification create(@Nullable String message, int id, @NonNull Date date) {
        MRGSPushNotification notification = new MRGSPushNotification(new JSONObject());
        notification.set("id", id);
        notification.set("message", message);
        // getDate builds a Date back from this stored number, so a date passed in here reads back
        // equal.
        notification.set("date", date.getTime());
        return notification;
    }

    /**
     * Any JSONException from put is rethrown as IllegalArgumentException carrying the key. With
     * Android's org.json, a null value removes the key instead of storing null.
     */
    private void set(@NonNull String key, @Nullable Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    @Nullable
    private String text(@NonNull String key) {
        // isNull is true both for a missing key and for a JSON null, so an unset field reads as
        // null. Without this check, optString would give an empty string for a missing key.
        return json.isNull(key) ? null : json.optString(key);
    }

    @NonNull
    private MRGSMap map(@NonNull String key) {
        // A missing key or a value that is not an object yields a fresh empty MRGSMap, as does a
        // failed parse. The map is rebuilt from the object's text by MRGSJson.mapWithString, so it
        // is not tied to the stored JSON.
        JSONObject value = json.optJSONObject(key);
        MRGSMap map = value != null ? MRGSJson.mapWithString(value.toString()) : null;
        return map != null ? map : new MRGSMap();
    }

    @NonNull
    public String getJson() {
        return json.toString();
    }

    public int getId() {
        // optInt gives 0 when the key is missing or cannot be read as a number; the same holds for
        // the other int getters.
        return json.optInt("id");
    }

    @Nullable
    public String getMessage() {
        return text("message");
    }

    @NonNull
    public Date getDate() {
        return new Date(json.optLong("date"));
    }

    @Nullable
    public String getTitle() {
        return text("title");
    }

    public void setTitle(@Nullable String title) {
        set("title", title);
    }

    @Nullable
    public String getIcon() {
        return text("icon");
    }

    public void setIcon(@Nullable String icon) {
        set("icon", icon);
    }

    @Nullable
    public String getLargeIcon() {
        return text("largeIcon");
    }

    public void setLargeIcon(@Nullable String largeIcon) {
        set("largeIcon", largeIcon);
    }

    @Nullable
    public String getSound() {
        return text("sound");
    }

    public void setSound(@Nullable String sound) {
        set("sound", sound);
    }

    public int getBadgeNumber() {
        return json.optInt("badge");
    }

    public void setBadgeNumber(int badge) {
        set("badge", badge);
    }

    /** The visibility on the lock screen; -1000 leaves the system's. */
    public int getVisibility() {
        // A missing key reads as -1000 rather than 0, so an unset visibility is told apart from
        // one set to 0.
        return json.optInt("visibility", -1000);
    }

    public void setVisibility(int visibility) {
        set("visibility", visibility);
    }

    @NonNull
    public MRGSMap getDeveloperPayload() {
        return map("developerPayload");
    }

    /**
     * new JSONObject(map) copies the map's entries into a nested object; null removes the key,
     * after which getDeveloperPayload returns an empty map.
     */
    public void setDeveloperPayload(@Nullable MRGSMap developerPayload) {
        set("developerPayload", developerPayload != null ? new JSONObject(developerPayload) : null);
    }

    public int getGroupId() {
        return json.optInt("groupId");
    }

    @Nullable
    public String getGroupTitle() {
        return text("groupTitle");
    }

    @Nullable
    public String getGroupMessage() {
        return text("groupMessage");
    }

    public int getCustomViewId() {
        return json.optInt("customViewId");
    }

    public int getCustomGroupCounterId() {
        return json.optInt("customGroupCounterId");
    }

    @NonNull
    public MRGSMap getCustomImage() {
        return map("customImage");
    }

    @NonNull
    public MRGSMap getCustomText() {
        return map("customText");
    }

    @NonNull
    public MRGSMap getCustomTextStrings() {
        return map("customTextStrings");
    }

    @Nullable
    public String getChannelId() {
        return text("channelId");
    }

    public void setChannelId(@Nullable String channelId) {
        set("channelId", channelId);
    }

    @Nullable
    public String getChannelName() {
        return text("channelName");
    }

    public void setChannelName(@Nullable String channelName) {
        set("channelName", channelName);
    }

    @Nullable
    public String getChannelGroupId() {
        return text("channelGroupId");
    }

    public void setChannelGroupId(@Nullable String channelGroupId) {
        set("channelGroupId", channelGroupId);
    }

    @Nullable
    public String getChannelGroupName() {
        return text("channelGroupName");
    }

    public void setChannelGroupName(@Nullable String channelGroupName) {
        set("channelGroupName", channelGroupName);
    }

    @NonNull
    @Override
    public String toString() {
        // Appends the JSON text directly, giving for example
        // MRGSPushNotification{"id":5,"message":"hi"}.
        return "MRGSPushNotification" + json;
    }
}
