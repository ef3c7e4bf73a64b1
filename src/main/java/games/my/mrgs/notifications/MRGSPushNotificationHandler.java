/*
 * Holds the static remote delegate, the callback interfaces, and three wrappers. Each wrapper
 * forwards to a target that can be replaced and only logs through MRGSLog.d while that target is
 * null. A caller can therefore hold a non-null callback from the start, while the game sets or
 * clears the real one at any time. The click activity reads the static delegate for remote
 * notifications and checks it for null itself.
 */
package games.my.mrgs.notifications;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;

import java.util.List;

/**
 * The delegates that hear of notifications: received and clicked ones, clicked groups of local
 * ones, whether one should be shown. The remote notifications' delegate is kept here.
 */
public final class MRGSPushNotificationHandler {

    /**
     * volatile, so a delegate set on one thread is seen by the thread that later handles a click.
     * While it is null, a remote click is still tracked but reaches no game code.
     */
    @Nullable
    private static volatile MRGSPushNotificationDelegate delegate;

    private MRGSPushNotificationHandler() {
    }

    @Nullable
    public static MRGSPushNotificationDelegate getDelegate() {
        return delegate;
    }

    public static void setDelegate(@Nullable MRGSPushNotificationDelegate delegate) {
        MRGSPushNotificationHandler.delegate = delegate;
    }

    /**
     * isLocal lets one implementation serve both local and remote notifications and tell them
     * apart.
     */
    public interface MRGSPushNotificationDelegate {
        void receivedNotification(int notificationId, @Nullable String title, @Nullable String message,
                                  @NonNull MRGSMap developerPayload, boolean isLocal);

        void clickOnNotification(int notificationId, @Nullable String title, @Nullable String message,
                                 @NonNull MRGSMap developerPayload, boolean isLocal);
    }

    public interface MRGSPushNotificationGroupDelegate {
        /** The developer payloads of the group's notifications, in the order they came. */
        void clickOnNotificationGroup(int groupId, @NonNull List<MRGSMap> developerPayloads);
    }

    public interface OnShouldShowNotificationListener {
        boolean onShouldShowNotification(@NonNull MRGSPushNotification notification, boolean isRemote);
    }

    /** Forwards to a delegate that may be set later; logs what comes while none is set. */
    public static class MRGSPushNotificationDelegateWrappter implements MRGSPushNotificationDelegate {
        /**
         * Used only in the log line. For example, a wrapper built with "local" logs
         * "MRGSNotification local delegate is not set, received: 7".
         */
        private final String name;
        /**
         * volatile, and each callback copies it into a local before the null check. A concurrent
         * setDelegate(null) between the check and the call therefore cannot cause a
         * NullPointerException.
         */
        @Nullable
        private volatile MRGSPushNotificationDelegate delegate;

        public MRGSPushNotificationDelegateWrappter(@NonNull String name) {
            this.name = name;
        }

        public void setDelegate(@Nullable MRGSPushNotificationDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void receivedNotification(int notificationId, @Nullable String title, @Nullable String message,
                                         @NonNull MRGSMap developerPayload, boolean isLocal) {
            // An event that arrives while no delegate is set is only logged, not kept, so the game
            // never sees it after a later setDelegate.
            MRGSPushNotificationDelegate base = delegate;
            if (base != null) {
                base.receivedNotification(notificationId, title, message, developerPayload, isLocal);
            } else {
                MRGSLog.d("MRGSNotification " + name + " delegate is not set, received: " + notificationId);
            }
        }

        @Override
        public void clickOnNotification(int notificationId, @Nullable String title, @Nullable String message,
                                        @NonNull MRGSMap developerPayload, boolean isLocal) {
            MRGSPushNotificationDelegate base = delegate;
            if (base != null) {
                base.clickOnNotification(notificationId, title, message, developerPayload, isLocal);
            } else {
                MRGSLog.d("MRGSNotification " + name + " delegate is not set, clicked: " + notificationId);
            }
        }
    }

    /**
     * The same forwarding scheme as the wrapper above, for clicks on a group of local
     * notifications.
     */
    public static class MRGSPushNotificationGroupDelegateWrapper implements MRGSPushNotificationGroupDelegate {
        private final String name;
        @Nullable
        private volatile MRGSPushNotificationGroupDelegate delegate;

        public MRGSPushNotificationGroupDelegateWrapper(@NonNull String name) {
            this.name = name;
        }

        public void setDelegate(@Nullable MRGSPushNotificationGroupDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void clickOnNotificationGroup(int groupId, @NonNull List<MRGSMap> developerPayloads) {
            // The payload list is passed on as it is, with no copy made.
            MRGSPushNotificationGroupDelegate base = delegate;
            if (base != null) {
                base.clickOnNotificationGroup(groupId, developerPayloads);
            } else {
                MRGSLog.d("MRGSNotification " + name + " group delegate is not set, clicked group: " + groupId);
            }
        }
    }

    /**
     * Has no name, unlike the delegate wrappers. It starts with no listener, so results that
     * arrive before setListener reach only the log.
     */
    public static class MRGSNotificationPermissionListenerWrapper implements MRGSNotificationPermissionListener {
        @Nullable
        private volatile MRGSNotificationPermissionListener listener;

        public void setListener(@Nullable MRGSNotificationPermissionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onGrandNotificationsResult(boolean granted) {
            MRGSNotificationPermissionListener base = listener;
            if (base != null) {
                base.onGrandNotificationsResult(granted);
            } else {
                // The log line carries the result, for example "MRGSNotification permission
                // listener is not set, granted: false".
                MRGSLog.d("MRGSNotification permission listener is not set, granted: " + granted);
            }
        }
    }
}
