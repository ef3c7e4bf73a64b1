/*
 * Creates an Android NotificationChannelGroup from an id and a display name, passing both straight
 * to the platform constructor.
 */
package games.my.mrgs.notifications.internal;

import android.app.NotificationChannelGroup;

public abstract class NotificationChannelGroupFactory {

    public static NotificationChannelGroup createChannelGroup(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }
}
