/*
 * Plain holder of a channel's settings for createNotificationChannel. Id, name and importance are
 * fixed at construction; description, group, sound, lights and vibration can be changed through
 * setters. Nothing here talks to the system; the object only carries values.
 */
package games.my.mrgs.notifications;

import android.app.NotificationManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A notification channel (Android 8 and above); its sound is a raw resource's name.
 */
public class MRGSNotificationChannel {
    @NonNull
    private final String id;
    @NonNull
    private final String name;
    /**
     * Uses NotificationManager's IMPORTANCE_* values; the two-argument constructor picks
     * IMPORTANCE_DEFAULT.
     */
    private final int importance;
    @Nullable
    private String description;
    /**
     * The id of an MRGSNotificationChannelGroup this channel belongs to, or null for none.
     */
    @Nullable
    private String group;
    @Nullable
    private String sound;
    /**
     * Both start false, so lights and vibration stay off unless enabled.
     */
    private boolean lights;
    private boolean vibration;

    public MRGSNotificationChannel(@NonNull String id, @NonNull String name) {
        this(id, name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public MRGSNotificationChannel(@NonNull String id, @NonNull String name, int importance) {
        this.id = id;
        this.name = name;
        this.importance = importance;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public int getImportance() {
        return importance;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Nullable
    public String getGroup() {
        return group;
    }

    public void setGroup(@Nullable String group) {
        this.group = group;
    }

    @Nullable
    public String getSound() {
        return sound;
    }

    public void setSound(@Nullable String sound) {
        this.sound = sound;
    }

    public boolean shouldShowLights() {
        return lights;
    }

    public void enableLights(boolean lights) {
        this.lights = lights;
    }

    public boolean shouldVibrate() {
        return vibration;
    }

    public void enableVibration(boolean vibration) {
        this.vibration = vibration;
    }

    @NonNull
    @Override
    public String toString() {
        // Unset fields print as the text null inside quotes, for example description='null'.
        return "MRGSNotificationChannel{id='" + id + "', name='" + name + "', importance=" + importance
                + ", description='" + description + "', group='" + group + "', sound='" + sound
                + "', lights=" + lights + ", vibration=" + vibration + "}";
    }
}
