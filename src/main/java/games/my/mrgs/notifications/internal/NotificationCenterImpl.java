/*
 * A single facade object forwards notification-center calls to a backend chosen by initialize.
 * That backend is a FacebookNotificationCenter when the platform is FACEBOOK_CLOUD, and otherwise
 * a NotificationCenterDefault built with this object's delegate, should-show and permission
 * wrappers. The wrappers are created with the instance and handed to the backend, so the setters
 * here change what the backend calls without rebuilding it. Most instance methods dereference base
 * directly, so initialize must succeed before they are used; only areNotificationsEnabled and
 * isNotificationsEnabled answer false while base is null. The remote delegate lives statically in
 * MRGSPushNotificationHandler rather than in this instance.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.settings.MRGSSettings;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSNotificationChannel;
import games.my.mrgs.notifications.MRGSNotificationChannelGroup;
import games.my.mrgs.notifications.MRGSNotificationPermissionListener;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.notifications.internal.facebook.FacebookNotificationCenter;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class NotificationCenterImpl extends MRGSNotificationCenter {

    private static final String TAG = "MRGSNotification";

    /**
     * Null until an initialize call succeeds. Each later successful call replaces it with a new
     * backend, and a failed call leaves the previous value in place.
     */
    @Nullable
    private MRGSNotificationCenter base;

    /**
     * The wrapper object itself is passed to the backend, so setLocalDelegate only swaps its inner
     * delegate and the backend keeps the same reference.
     */
    private final @NonNull
    MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter singleDelegate = new MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter("Local");
    private final @NonNull
    MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper groupDelegate = new MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper("Local");
    private final @NonNull
    OnShouldShowNotificationListenerWrapper shouldShowListenerWrapper = new OnShouldShowNotificationListenerWrapper();
    private final @NonNull
    MRGSPushNotificationHandler.MRGSNotificationPermissionListenerWrapper permissionListener =
            new MRGSPushNotificationHandler.MRGSNotificationPermissionListenerWrapper();


    /**
     * Uses the application context and the last saved service options, and returns false if either
     * is missing. It then initializes with NotificationDiagnostic and no custom push messaging.
     */
    static boolean initialize() {
        Context context = MRGService.getAppContext();
        if (context == null) {
            return false;
        }
        MRGServiceParams params = MRGSSettings.getDefault().latestOptions(context);
        if (params == null) {
            return false;
        }
        return initialize(context, params, NotificationDiagnostic.class, null);
    }

    public static boolean initialize(@NonNull Context context, @NonNull MRGServiceParams options,
                                     @NonNull Class<? extends NotificationDiagnosticInfo> diagnosticInfo,
                                     @Nullable PushMessaging customPushMessaging) {

        // The cast runs before the try block, so a ClassCastException from it propagates instead
        // of becoming a false result.
        NotificationCenterImpl notificationCenter = (NotificationCenterImpl) MRGSNotificationCenter.getInstance();
        // Catching Throwable turns any failure in backend construction, including Errors, into a
        // logged false return.
        try {
            if (options.getPlatform() == MRGSPlatform.FACEBOOK_CLOUD) {
                notificationCenter.base = new FacebookNotificationCenter(options);
            } else {
                // Only the default backend receives the diagnostic class and custom push
                // messaging; the Facebook backend is built from the options alone.
                MRGSLog.d("Notification Diagnostic class: " + diagnosticInfo);
                notificationCenter.base = new NotificationCenterDefault(context, options, notificationCenter.singleDelegate,
                        notificationCenter.shouldShowListenerWrapper, notificationCenter.groupDelegate, diagnosticInfo,
                        customPushMessaging, notificationCenter.permissionListener);
            }
            return true;
        } catch (Throwable e) {
            MRGSLog.d("MRGSNotification Initialized failed: " + e);
            return false;
        }
    }

    /**
     * The null check on base must come first, because both icon getters dereference base. A
     * backend that exists but has no stored small or large icon still counts as not initialized.
     */
    public static boolean isInitialized() {
        NotificationCenterImpl notificationCenter = (NotificationCenterImpl) MRGSNotificationCenter.getInstance();
        return notificationCenter.base != null
                && notificationCenter.getPushIcon() != null
                && notificationCenter.getPushLargeIcon() != null;
    }

    /**
     * Only the default backend supports this prompt. When the backend is Facebook or base is still
     * null, the method does nothing.
     */
    public static void requestNotificationPermissionsIfNeed() {
        NotificationCenterImpl notificationCenter = (NotificationCenterImpl) MRGSNotificationCenter.getInstance();
        MRGSNotificationCenter base = notificationCenter.base;
        if (base instanceof NotificationCenterDefault) {
            ((NotificationCenterDefault) base).requestNotificationPermissionsIfNeed();
        }
    }

    @Override
    public void addLocalPush(@NonNull MRGSPushNotification pushNotification) {
        base.addLocalPush(pushNotification);
    }

    @Override
    public boolean areNotificationsEnabled(@NonNull Context context) {
        return base == null ? false : base.areNotificationsEnabled(context);
    }

    @Override
    public void createNotificationChannel(@NonNull Context context, @NonNull MRGSNotificationChannel channel) {
        base.createNotificationChannel(context, channel);
    }

    @Override
    public void createNotificationChannelGroup(@NonNull Context context, @NonNull MRGSNotificationChannelGroup channelGroup) {
        base.createNotificationChannelGroup(context, channelGroup);
    }

    @Override
    public void deleteNotificationChannel(@NonNull Context context, @NonNull String channelId) {
        base.deleteNotificationChannel(context, channelId);
    }

    @Override
    public void deleteNotificationChannelGroup(@NonNull Context context, @NonNull String channelGroupId) {
        base.deleteNotificationChannelGroup(context, channelGroupId);
    }

    @Override
    public void disableNotifications(int notificationType) {
        base.disableNotifications(notificationType);
    }

    @Override
    public void enableNotifications(int notificationType) {
        base.enableNotifications(notificationType);
    }

    @Override
    public @NonNull
    MRGSList getAllLocalPushes() {
        return base.getAllLocalPushes();
    }

    @Override
    public @NonNull
    MRGSPushNotificationHandler.MRGSPushNotificationDelegate getLocalDelegate() {
        // Returns the wrapper rather than the delegate the caller set, so the result is never null
        // even before setLocalDelegate is called.
        return singleDelegate;
    }

    @Override
    public @NonNull
    MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate getLocalGroupDelegate() {
        return groupDelegate;
    }

    @Override
    public @Nullable
    MRGSPushNotification getLocalPush(int id) {
        return base.getLocalPush(id);
    }

    @Override
    public @NonNull
    List<MRGSNotificationChannelGroup> getNotificationChannelGroups(@NonNull Context context) {
        return base.getNotificationChannelGroups(context);
    }

    @Override
    public @NonNull
    List<MRGSNotificationChannel> getNotificationChannels(@NonNull Context context) {
        return base.getNotificationChannels(context);
    }

    @Override
    public MRGSNotificationPermissionListener getNotificationPermissionListener() {
        return permissionListener;
    }

    @Override
    public @Nullable
    MRGSNotificationSettings getNotificationSettings() {
        return base.getNotificationSettings();
    }

    @Override
    public @Nullable
    MRGSPushNotificationHandler.OnShouldShowNotificationListener getOnShouldShowListener() {
        // Unlike getLocalDelegate, this unwraps and returns the caller's listener, which is null
        // if none was set.
        return shouldShowListenerWrapper.getBase();
    }

    @Override
    public @Nullable
    String getPushIcon() {
        return base.getPushIcon();
    }

    @Override
    public @Nullable
    String getPushLargeIcon() {
        return base.getPushLargeIcon();
    }

    @Override
    public @NonNull
    MRGSPushNotificationHandler.MRGSPushNotificationDelegate getRemoteDelegate() {
        // Read from the static handler, so it does not depend on base or on initialization.
        return MRGSPushNotificationHandler.getDelegate();
    }

    @Override
    public boolean isNotificationChannelExists(@NonNull Context context, @NonNull String channelId) {
        return base.isNotificationChannelExists(context, channelId);
    }

    @Override
    public boolean isNotificationGroupExists(@NonNull Context context, @NonNull String channelGroupId) {
        return base.isNotificationGroupExists(context, channelGroupId);
    }

    @Override
    public boolean isNotificationsEnabled(int notificationType) {
        return base == null ? false : base.isNotificationsEnabled(notificationType);
    }

    @Override
    public void removeLocalPush(int id) {
        base.removeLocalPush(id);
    }

    @Override
    public void requestNotificationsPermissions() {
        base.requestNotificationsPermissions();
    }

    @Override
    public void setLocalDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationDelegate singleDelegate) {
        this.singleDelegate.setDelegate(singleDelegate);
    }

    @Override
    public void setLocalGroupDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate groupDelegate) {
        this.groupDelegate.setDelegate(groupDelegate);
    }

    @Override
    public void setNotificationPermissionListener(MRGSNotificationPermissionListener listener) {
        permissionListener.setListener(listener);
    }

    @Override
    public void setOnShouldShowListener(@Nullable MRGSPushNotificationHandler.OnShouldShowNotificationListener shouldShowListener) {
        this.shouldShowListenerWrapper.setBase(shouldShowListener);
    }

    @Override
    public void setRemoteDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        // A null argument is ignored, so this method cannot clear a remote delegate once one is
        // set.
        if (delegate != null) {
            MRGSLog.d("MRGSNotification.setRemoteDelegate");
            MRGSPushNotificationHandler.setDelegate(delegate);
        }
    }
}
