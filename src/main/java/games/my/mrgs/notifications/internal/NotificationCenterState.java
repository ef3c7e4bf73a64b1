/*
 * In-memory flags for local and remote push enablement are persisted through MRGS user defaults,
 * along with small and large icon names that are read and written straight from user defaults.
 * Both flags start true; restoreState reloads them, and each enable or disable call writes both
 * back. Type 2 means local, type 3 means remote, and any other value means both.
 */
package games.my.mrgs.notifications.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;

class NotificationCenterState {
    private static final String LARGE_NOTIFICATION_ICON_KEY = "MRGSPushNotifications.LARGE_ICON";
    private static final String SMALL_NOTIFICATION_ICON_KEY = "MRGSPushNotifications.SMALL_ICON";
    private static final String LOCAL_PUSH_ENABLED_KEY = "MRGSLocalPushService.STATE";
    private static final String REMOTE_PUSH_ENABLED_KEY = "MRGSPushNotifications.STATE";
    private static final boolean LOCAL_PUSH_ENABLED_DEFAULT_VALUE = true;
    private static final boolean REMOTE_PUSH_ENABLED_DEFAULT_VALUE = true;

    private boolean isLocalPushEnabled = LOCAL_PUSH_ENABLED_DEFAULT_VALUE;
    private boolean isRemotePushEnabled = REMOTE_PUSH_ENABLED_DEFAULT_VALUE;

    // Type 2 affects local pushes only, type 3 remote pushes only, any other type both.
    private void changeNotificationType(int type, boolean isEnable) {
        switch (type) {
            case 2:
                isLocalPushEnabled = isEnable;
                break;

            case 3:
                isRemotePushEnabled = isEnable;
                break;

            default:
                isLocalPushEnabled = isEnable;
                isRemotePushEnabled = isEnable;
        }

        // Both keys are written even when only one flag changed, so the stored pair always matches
        // memory.
        saveState();
    }

    private void saveState() {
        MRGS.setUserDefaults(LOCAL_PUSH_ENABLED_KEY, isLocalPushEnabled);
        MRGS.setUserDefaults(REMOTE_PUSH_ENABLED_KEY, isRemotePushEnabled);
    }

    void disableNotifications(int type) {
        changeNotificationType(type, false);
    }

    void enableNotifications(int type) {
        changeNotificationType(type, true);
    }

    @Nullable
    String getLargeIcon() {
        // Returns null until setLargeIcon has stored a value.
        return MRGS.getUserDefaults(LARGE_NOTIFICATION_ICON_KEY, null);
    }

    @Nullable
    String getSmallIcon() {
        return MRGS.getUserDefaults(SMALL_NOTIFICATION_ICON_KEY, null);
    }

    /**
     * For combined types the result is true only if both are on. For example, with local true and
     * remote false, type 1 returns false while type 2 returns true.
     */
    boolean isNotificationsEnabled(int notificationType) {
        switch (notificationType) {
            case 2:
                return isLocalPushEnabled;
            case 3:
                return isRemotePushEnabled;
            default:
                return isLocalPushEnabled && isRemotePushEnabled;
        }
    }

    /**
     * enableByDefault applies only to a key that has never been stored. The loaded values are not
     * written back here.
     */
    void restoreState(boolean enableByDefault) {
        isLocalPushEnabled = MRGS.getUserDefaults(LOCAL_PUSH_ENABLED_KEY, enableByDefault);
        isRemotePushEnabled = MRGS.getUserDefaults(REMOTE_PUSH_ENABLED_KEY, enableByDefault);
    }

    void setLargeIcon(@NonNull String largeIcon) {
        MRGS.setUserDefaults(LARGE_NOTIFICATION_ICON_KEY, largeIcon);
    }

    void setSmallIcon(@NonNull String smallIcon) {
        MRGS.setUserDefaults(SMALL_NOTIFICATION_ICON_KEY, smallIcon);
    }
}
