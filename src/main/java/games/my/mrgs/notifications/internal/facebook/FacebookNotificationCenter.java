/*
 * Schedules local notifications for a cloud-gaming platform and reports every other notification
 * feature as unsupported: those calls only log, and queries return fixed values (true, false, null
 * or empty lists). The constructor resolves the small and large icon names from manifest
 * meta-data, then from the service parameters, then from the app icon. It then starts push
 * messaging for the configured platform and marks notification diagnostics as initialized.
 * addLocalPush turns the push date into an offset from MRGS.timeUnix(), picks a bitmap through a
 * chain of icon fallbacks, and passes both to LocalPushScheduler with this object as the Graph
 * callback, whose onCompleted only logs the result.
 */
package games.my.mrgs.notifications.internal.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSNotificationChannel;
import games.my.mrgs.notifications.MRGSNotificationChannelGroup;
import games.my.mrgs.notifications.MRGSNotificationPermissionListener;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.notifications.internal.MRGSNotificationSettings;
import games.my.mrgs.notifications.internal.MRGSPushMessaging;
import games.my.mrgs.notifications.internal.NotificationDiagnostic;
import games.my.mrgs.notifications.internal.NotificationHandler;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Collections;
import java.util.List;

import cloudgaming.LocalPushScheduler;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class FacebookNotificationCenter extends MRGSNotificationCenter implements GraphRequest.Callback {

    private static final String TAG = "FacebookNotificationCenter";

    /**
     * Manifest meta-data keys; a non-empty value under either key takes priority over the icon
     * name passed in MRGServiceParams.
     */
    private static final String EXTRA_META_DATA_SMALL_ICON = "games.my.mrgs.notifications.small_notification_icon";
    private static final String EXTRA_META_DATA_LARGE_ICON = "games.my.mrgs.notifications.large_notification_icon";

    /**
     * Resource name of the small icon, set once by updateOptions; it is also the last fallback
     * name in getMedia.
     */
    @Nullable
    private String pushIcon;

    /**
     * Resource name of the large icon; updateOptions copies pushIcon into it when no large icon
     * name is found, so both fields can hold the same name.
     */
    @Nullable
    private String pushLargeIcon;

    public FacebookNotificationCenter(@NonNull MRGServiceParams params) {
        // Icon names are resolved first, so the icon fields are already filled before any push
        // messaging setup runs.
        updateOptions(params);

        // init receives the platform from the params before the instance is fetched and
        // initialized with the application context.
        MRGSPushMessaging.init(params.getPlatform());
        MRGSPushMessaging.getInstance().initialize(MRGService.getAppContext());

        // Starts the diagnostic service, then fetches its diagnostic record and marks
        // notifications as initialized.
        NotificationHandler.runService(NotificationDiagnostic.class);
        final NotificationDiagnostic diagnostic = MRGSIntegrationCheck.getDiagnosticInfo(NotificationDiagnostic.class);
        diagnostic.initialized();
    }

    @IdRes
    private int getImageId(@NonNull Context context, @NonNull String name) {
        final String appName = context.getPackageName();

        // The name is looked up as a drawable first and then as a mipmap; getIdentifier returns 0
        // when it finds neither, and callers treat 0 as "not found".
        int resId = context.getResources().getIdentifier(name, "drawable", appName);
        if (resId == 0) {
            resId = context.getResources().getIdentifier(name, "mipmap", appName);
        }

        return resId;
    }

    @Nullable
    private Bitmap getBitmap(@NonNull Context context, @NonNull String imageIdName) {
        final int imageId = getImageId(context, imageIdName);

        Bitmap bitmap = null;

        // An id of 0 skips decoding, so null means either the name is unknown or BitmapFactory
        // could not decode the resource.
        if (imageId != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), imageId);
        }

        return bitmap;
    }

    @Nullable
    private Bitmap getMedia(@NonNull Context context, @NonNull MRGSPushNotification pushNotification) {
        Bitmap bitmapImage = null;

        // Fallback order is the push's own large icon, the push's icon, the configured large icon,
        // then the configured small icon; the first name that yields a decoded bitmap wins. For
        // example, a push whose large icon "promo" exists in neither drawable nor mipmap, and
        // which has no icon, falls through to pushLargeIcon.
        if (MRGSStringUtils.isNotEmpty(pushNotification.getLargeIcon())) {
            bitmapImage = getBitmap(context, pushNotification.getLargeIcon());
        }
        if (bitmapImage == null && MRGSStringUtils.isNotEmpty(pushNotification.getIcon())) {
            bitmapImage = getBitmap(context, pushNotification.getIcon());
        }
        if (bitmapImage == null && MRGSStringUtils.isNotEmpty(pushLargeIcon)) {
            bitmapImage = getBitmap(context, pushLargeIcon);
        }
        if (bitmapImage == null && MRGSStringUtils.isNotEmpty(pushIcon)) {
            bitmapImage = getBitmap(context, pushIcon);
        }

        return bitmapImage;
    }

    @Nullable
    private String obtainLargeIcon(@Nullable String initialLargeIcon) {
        final Context context = MRGService.getAppContext();

        String res = null;

        // Any failure, such as an app with no meta-data bundle (metaData is then null), is caught
        // and logged, and res stays null.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            res = info.metaData.getString(EXTRA_META_DATA_LARGE_ICON);
        } catch (Throwable e) {
            MRGSLog.d(TAG + " could not take large icon from manifest");
        }

        // A manifest value overrides the parameter; otherwise the parameter is returned as is and
        // may be null or empty.
        if (!MRGSStringUtils.isEmpty(res)) {
            return res;
        }

        return initialLargeIcon;
    }

    /**
     * Follows the same manifest-then-parameter order as obtainLargeIcon, with the application icon
     * as a third fallback.
     */
    @NonNull
    private String obtainSmallIcon(@Nullable String initialSmallIcon) {
        final Context context = MRGService.getAppContext();

        String res = null;

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            res = info.metaData.getString(EXTRA_META_DATA_SMALL_ICON);
        } catch (Throwable e) {
            MRGSLog.d(TAG + " could not take small icon from manifest");
        }

        if (!MRGSStringUtils.isEmpty(res)) {
            return res;
        }

        res = initialSmallIcon;

        // With no name from the manifest or the params, the application icon's resource id is
        // turned back into its entry name so that getImageId can later find it by name.
        if (MRGSStringUtils.isEmpty(res)) {
            final int icon = context.getApplicationInfo().icon;
            res = context.getResources().getResourceEntryName(icon);
        }

        return res;
    }

    private void updateOptions(@NonNull MRGServiceParams params) {
        pushIcon = obtainSmallIcon(params.getPushIcon());
        pushLargeIcon = obtainLargeIcon(params.getPushIconLarge());

        // An empty or null large icon falls back to the small icon, so the third step of getMedia
        // still has a name to try.
        if (MRGSStringUtils.isEmpty(pushLargeIcon)) {
            pushLargeIcon = pushIcon;
        }

        // A missing small icon is reported both as an integration problem and as an error log;
        // construction still continues.
        if (pushIcon == null) {
            MRGSIntegrationCheck.getInstance().addProblems(TAG, "could not create push notification icon");
            MRGSLog.error(TAG + " could not create push notification icon");
        }
    }

    @Override
    public void addLocalPush(@NonNull MRGSPushNotification pushNotification) {
        MRGSLog.function();

        final String title = pushNotification.getTitle();
        final String message = pushNotification.getMessage();
        // The offset is the push date minus MRGS.timeUnix(), cast to int; a date 5000 ahead of
        // timeUnix() gives an interval of 5000.
        final int interval = (int) (pushNotification.getDate().getTime() - MRGS.timeUnix());

        // Past dates are dropped with an error rather than fired at once; an interval of exactly 0
        // is still scheduled.
        if (interval < 0) {
            MRGSLog.error(TAG + " addLocalPush failed, the notification date cannot be less than the current date");
            return;
        }

        final String payload = pushNotification.getDeveloperPayload().asJsonString();

        // This local bitmap hides the pushIcon field; inside getMedia the field still supplies the
        // configured icon name.
        Bitmap pushIcon = getMedia(MRGService.getAppContext(), pushNotification);
        // If none of the four icon names yields a bitmap, nothing is scheduled.
        if (pushIcon == null) {
            MRGSLog.error(TAG + " addLocalPush failed, push icon null");
            return;
        }

        // Errors thrown by the scheduler are logged and swallowed; this object is passed as the
        // GraphRequest callback, so the scheduling outcome comes back through onCompleted.
        try {
            MRGSLog.vp(TAG + " bitmap byte count: " + pushIcon.getByteCount());
            MRGSLog.d(TAG + " addLocalPush with interval: " + interval);
            LocalPushScheduler.schedule(title, message, pushIcon, interval, payload, this);
        } catch (Throwable e) {
            MRGSLog.d(TAG + " addLocalPush failed: " + e);
        }
    }

    /**
     * Returns true without any system check; isNotificationsEnabled below does the same.
     */
    @Override
    public boolean areNotificationsEnabled(@NonNull Context context) {
        return true;
    }

    @Override
    public void createNotificationChannel(@NonNull Context context, @NonNull MRGSNotificationChannel channel) {
        MRGSLog.d(TAG + " createNotificationChannel not supported");
    }

    @Override
    public void createNotificationChannelGroup(@NonNull Context context, @NonNull MRGSNotificationChannelGroup notificationChannelGroup) {
        MRGSLog.d(TAG + " createNotificationChannelGroup not supported");
    }

    @Override
    public void deleteNotificationChannel(@NonNull Context context, @NonNull String channelId) {
        MRGSLog.d(TAG + " deleteNotificationChannel not supported");
    }

    @Override
    public void deleteNotificationChannelGroup(@NonNull Context context, @NonNull String groupId) {
        MRGSLog.d(TAG + " deleteNotificationChannelGroup not supported");
    }

    @Override
    public void disableNotifications(int kind) {
        MRGSLog.d(TAG + " disableNotifications not supported");
    }

    @NonNull
    @Override
    public MRGSList getAllLocalPushes() {
        // Scheduled pushes are not tracked here, so this returns a new empty list, and
        // getLocalPush returns null for every id.
        return new MRGSList();
    }

    @Nullable
    @Override
    public MRGSPushNotification getLocalPush(int pushId) {
        return null;
    }

    @NonNull
    @Override
    public List<MRGSNotificationChannelGroup> getNotificationChannelGroups(@NonNull Context context) {
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public List<MRGSNotificationChannel> getNotificationChannels(@NonNull Context context) {
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public MRGSNotificationSettings getNotificationSettings() {
        return null;
    }

    /**
     * Returns the resolved resource name, not a bitmap; it can only be null if obtainSmallIcon
     * produced no name.
     */
    @Nullable
    @Override
    public String getPushIcon() {
        return pushIcon;
    }

    @Nullable
    @Override
    public String getPushLargeIcon() {
        return pushLargeIcon;
    }

    @Override
    public boolean isNotificationChannelExists(@NonNull Context context, @NonNull String channelId) {
        return false;
    }

    @Override
    public boolean isNotificationGroupExists(@NonNull Context context, @NonNull String groupId) {
        return false;
    }

    @Override
    public boolean isNotificationsEnabled(int kind) {
        return true;
    }

    /**
     * Only logs the result; nothing is retried or stored after a failed scheduling.
     */
    @Override
    public void onCompleted(@NonNull GraphResponse result) {
        if (result.getError() != null) {
            MRGSLog.d(TAG + " addLocalPush error: " + result.getError());
        } else {
            MRGSLog.d(TAG + " addLocalPush succeed");
        }
    }

    @Override
    public void enableNotifications(int kind) {
        MRGSLog.d(TAG + " enableNotifications not supported");
    }

    @Override
    public void removeLocalPush(int pushId) {
        // Pushes already passed to LocalPushScheduler cannot be cancelled through this class.
        MRGSLog.d(TAG + " removeLocalPush not supported");
    }

    @Override
    public void requestNotificationsPermissions() {
        MRGSLog.d(TAG + " requestNotificationPermission not supported for Facebook Cloud");
    }

    /**
     * Delegates and listeners are not stored: each setter only logs, and the matching getters
     * below log and return null.
     */
    @Override
    public void setRemoteDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        MRGSLog.d(TAG + " setRemoteDelegate not supported for Facebook Cloud");
    }

    @Override
    public void setLocalDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        MRGSLog.d(TAG + " setLocalDelegate not supported for Facebook Cloud");
    }

    @Override
    public void setLocalGroupDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate delegate) {
        MRGSLog.d(TAG + " setLocalGroupDelegate not supported for Facebook Cloud");
    }

    @Override
    public void setNotificationPermissionListener(@Nullable MRGSNotificationPermissionListener listener) {
        MRGSLog.d(TAG + " setNotificationPermissionListener not supported for Facebook Cloud");
    }

    @Override
    public void setOnShouldShowListener(@Nullable MRGSPushNotificationHandler.OnShouldShowNotificationListener onShouldShowListener) {
        MRGSLog.d(TAG + " setOnShouldShowListener not supported for Facebook Cloud");
    }

    @NonNull
    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationDelegate getLocalDelegate() {
        MRGSLog.d(TAG + " getLocalDelegate not supported for Facebook Cloud");
        return null;
    }

    @NonNull
    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationDelegate getRemoteDelegate() {
        MRGSLog.d(TAG + " getRemoteDelegate not supported for Facebook Cloud");
        return null;
    }

    @NonNull
    @Override
    public MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate getLocalGroupDelegate() {
        MRGSLog.d(TAG + " getLocalGroupDelegate not supported for Facebook Cloud");
        return null;
    }

    @NonNull
    @Override
    public MRGSNotificationPermissionListener getNotificationPermissionListener() {
        MRGSLog.d(TAG + " getNotificationPermissionListener not supported for Facebook Cloud");
        return null;
    }

    @Nullable
    @Override
    public MRGSPushNotificationHandler.OnShouldShowNotificationListener getOnShouldShowListener() {
        MRGSLog.d(TAG + " getOnShouldShowListener not supported for Facebook Cloud");
        return null;
    }
}
