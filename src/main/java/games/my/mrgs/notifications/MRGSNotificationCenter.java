/*
 * Public entry to the notifications module, built as a lazily created singleton over abstract
 * methods. getInstance creates NotificationCenterImpl on first use and returns that same object
 * afterwards, so every operation declared here runs in that implementation. Channel and permission
 * calls take a Context, while local-notification and delegate calls work on state held by the
 * instance.
 */
package games.my.mrgs.notifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSList;
import games.my.mrgs.notifications.internal.MRGSNotificationSettings;
import games.my.mrgs.notifications.internal.NotificationCenterImpl;

import java.util.List;

/**
 * The notifications module's entry point: local notifications, channels and their groups, the
 * delegates of received notifications and the notifications permission. Notification types: 2 are
 * local notifications, 3 remote ones, any other both.
 */
public abstract class MRGSNotificationCenter {

    /**
     * volatile, so a thread that reads a non-null reference also sees a fully built object; the
     * double-checked locking in getInstance depends on this.
     */
    private static volatile MRGSNotificationCenter instance;

    @NonNull
    public static MRGSNotificationCenter getInstance() {
        // The field is read once into a local, so after creation each call costs one volatile read
        // and takes no lock.
        MRGSNotificationCenter localInstance = instance;
        if (localInstance == null) {
            synchronized (MRGSNotificationCenter.class) {
                // Read again under the lock, because another thread may have created the instance
                // between the first check and entering the monitor. Without this second read, two
                // implementations could be created.
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new NotificationCenterImpl();
                }
            }
        }
        return localInstance;
    }

    public abstract void addLocalPush(@NonNull MRGSPushNotification pushNotification);

    public abstract boolean areNotificationsEnabled(@NonNull Context context);

    public abstract void createNotificationChannel(@NonNull Context context, @NonNull MRGSNotificationChannel channel);

    public abstract void createNotificationChannelGroup(@NonNull Context context, @NonNull MRGSNotificationChannelGroup channelGroup);

    public abstract void deleteNotificationChannel(@NonNull Context context, @NonNull String channelId);

    public abstract void deleteNotificationChannelGroup(@NonNull Context context, @NonNull String channelGroupId);

    public abstract void disableNotifications(int notificationType);

    public abstract void enableNotifications(int notificationType);

    @NonNull
    public abstract MRGSList getAllLocalPushes();

    /**
     * Declared non-null because MRGSGNotificationClickHandlerActivity calls the result directly,
     * with no null check. An implementation must therefore return an object even before
     * setLocalDelegate has been called.
     */
    @NonNull
    public abstract MRGSPushNotificationHandler.MRGSPushNotificationDelegate getLocalDelegate();

    /**
     * Non-null for the same reason: a click on a visible local group calls
     * clickOnNotificationGroup on this result without checking it.
     */
    @NonNull
    public abstract MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate getLocalGroupDelegate();

    @Nullable
    public abstract MRGSPushNotification getLocalPush(int id);

    @NonNull
    public abstract List<MRGSNotificationChannelGroup> getNotificationChannelGroups(@NonNull Context context);

    @NonNull
    public abstract List<MRGSNotificationChannel> getNotificationChannels(@NonNull Context context);

    public abstract MRGSNotificationPermissionListener getNotificationPermissionListener();

    @Nullable
    public abstract MRGSNotificationSettings getNotificationSettings();

    @Nullable
    public abstract MRGSPushNotificationHandler.OnShouldShowNotificationListener getOnShouldShowListener();

    @Nullable
    public abstract String getPushIcon();

    @Nullable
    public abstract String getPushLargeIcon();

    @NonNull
    public abstract MRGSPushNotificationHandler.MRGSPushNotificationDelegate getRemoteDelegate();

    public abstract boolean isNotificationChannelExists(@NonNull Context context, @NonNull String channelId);

    public abstract boolean isNotificationGroupExists(@NonNull Context context, @NonNull String channelGroupId);

    public abstract boolean isNotificationsEnabled(int notificationType);

    public abstract void removeLocalPush(int id);

    public abstract void requestNotificationsPermissions();

    public abstract void setLocalDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate);

    public abstract void setLocalGroupDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate delegate);

    public abstract void setNotificationPermissionListener(@Nullable MRGSNotificationPermissionListener listener);

    public abstract void setOnShouldShowListener(@Nullable MRGSPushNotificationHandler.OnShouldShowNotificationListener listener);

    public abstract void setRemoteDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate);
}
