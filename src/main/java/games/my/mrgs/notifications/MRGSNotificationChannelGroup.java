/*
 * An immutable id-and-name pair for createNotificationChannelGroup, also returned by
 * getNotificationChannelGroups. A channel refers to a group by its id through setGroup.
 */
package games.my.mrgs.notifications;

import androidx.annotation.NonNull;

/**
 * A group of notification channels (Android 8 and above).
 */
public class MRGSNotificationChannelGroup {
    @NonNull
    private final String id;
    @NonNull
    private final String name;

    public MRGSNotificationChannelGroup(@NonNull String id, @NonNull String name) {
        this.id = id;
        this.name = name;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSNotificationChannelGroup{id='" + id + "', name='" + name + "'}";
    }
}
