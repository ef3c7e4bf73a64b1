/*
 * Provides the Android notification center of the MRGS SDK. It resolves the push icon names,
 * starts push messaging and schedules local notifications through AlarmManager. It also converts
 * channels and channel groups to and from platform types and drives the POST_NOTIFICATIONS
 * permission flow. The constructor does all setup in a fixed order and throws if no small icon can
 * be resolved. Local notifications live in an id-keyed map mirrored to NotificationStorage; after
 * construction every add or removal holds a lock on that map, and addPush is the only method here
 * that sets alarms.
 */
package games.my.mrgs.notifications.internal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSNotificationChannel;
import games.my.mrgs.notifications.MRGSNotificationChannelGroup;
import games.my.mrgs.notifications.MRGSNotificationPermissionListener;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.notifications.internal.exceptions.NotificationInvalidTimeException;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class NotificationCenterDefault extends MRGSNotificationCenter {

    /**
     * Tag under which updateOptions files an integration-check problem when no small icon can be
     * resolved.
     */
    private static final String TAG = "MRGSNotification";

    /**
     * Application meta-data keys read from the manifest; when present they take priority over the
     * icon names passed in MRGServiceParams, see obtainSmallIcon and obtainLargeIcon.
     */
    private static final String EXTRA_META_DATA_LARGE_ICON = "games.my.mrgs.notifications.large_notification_icon";
    private static final String EXTRA_META_DATA_SMALL_ICON = "games.my.mrgs.notifications.small_notification_icon";
    /**
     * Флаг, был ли выполнен запрос на настройку уведомлений при первом запуске
     * на устройстве под управлением android 33.
     */
    static final String POST_PERMISSION_REQUEST_START_KEY = "games.my.mrgs.notifications.post_permission_was_requested_on_start";

    /**
     * Compared against both the device SDK (isAndroid13) and the app's target SDK
     * (startRequestNotificationPermission); the runtime permission request path runs only when
     * both are at least this value.
     */
    private static final int ANDROID_13_TIRAMISU = 33;

    @NonNull
    private final Context context;

    /**
     * Persists the local notification table; read once in the constructor and rewritten in full
     * after each successful add or actual removal.
     */
    private final NotificationStorage storage;

    private final MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter singleDelegate;
    private final MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper groupDelegate;
    private final OnShouldShowNotificationListenerWrapper shouldShowListenerWrapper;
    private final MRGSPushNotificationHandler.MRGSNotificationPermissionListenerWrapper notificationPermissionListener;
    /**
     * Holds per-type enabled flags and fallback icon names; it is restored in the constructor
     * before local notifications are restarted, since addPush consults it.
     */
    private final NotificationCenterState state = new NotificationCenterState();

    /**
     * Scheduled local notifications keyed by notification id. The map also serves as the monitor
     * for add, remove and restart, so the table and its storage write stay in step; being a
     * ConcurrentHashMap, the getters can read it without that lock.
     */
    private final Map<Integer, MRGSPushNotification> localNotifications = new ConcurrentHashMap<>();

    /**
     * Resolved once by updateOptions; pushLargeIcon falls back to pushIcon, so both are non-null
     * whenever pushIcon is, which is what isInitialized tests.
     */
    private String pushIcon;
    private String pushLargeIcon;

    /**
     * When true, requestNotificationPermissionsIfNeed does nothing, and on API 33+ devices
     * restoreState receives false.
     */
    private final boolean isDeferredPushStart;

    /**
     * Setup order matters: icons first (the context must already be assigned, since icon lookup
     * reads the package manager), then push messaging, state restore, tracker replay, storage load
     * and a background restart of stored alarms.
     */
    public NotificationCenterDefault(@NonNull final Context context,
                              @NonNull final MRGServiceParams params,
                              @NonNull final MRGSPushNotificationHandler.MRGSPushNotificationDelegateWrappter singleDelegate,
                              @NonNull final OnShouldShowNotificationListenerWrapper shouldShowListenerWrapper,
                              @NonNull final MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegateWrapper groupDelegate,
                              @NonNull final Class<? extends NotificationDiagnosticInfo> diagnosticInfoClass,
                              @Nullable final PushMessaging pushMessaging,
                              @NonNull final MRGSPushNotificationHandler.MRGSNotificationPermissionListenerWrapper permissionListenerWrapper
    ) throws IllegalStateException {
        this.context = context;
        this.singleDelegate = singleDelegate;
        this.groupDelegate = groupDelegate;
        this.shouldShowListenerWrapper = shouldShowListenerWrapper;
        this.notificationPermissionListener = permissionListenerWrapper;

        this.isDeferredPushStart = params.isDeferredPushStart();

        // A false result aborts construction, so no instance exists without a small icon.
        if (!updateOptions(params)) {
            throw new IllegalStateException("Couldn't update NotificationCenter");
        }
        // A caller-supplied PushMessaging takes precedence; otherwise the default for
        // params.getPlatform() is chosen. In either case the singleton is initialized with the
        // context right after.
        if (pushMessaging != null) {
            MRGSPushMessaging.init(pushMessaging);
        } else {
            // init default push messaging
            MRGSPushMessaging.init(params.getPlatform());
        }
        MRGSPushMessaging.getInstance()
            .initialize(context);
        // The argument is false only on an API 33+ device with deferred push start; in every other
        // combination it is true.
        state.restoreState(!isAndroid13() || !isDeferredPushStart);
        initPush(context, diagnosticInfoClass);
        // Created after initPush and before restartLocalNotifications, because the restart can
        // call removeLocalPush, which writes through storage.
        storage = new NotificationStorage(context);
        localNotifications.putAll(storage.read());
        // The rescheduling runs on a background thread, so the constructor returns before the
        // alarms are actually set.
        restartLocalNotifications();
        // Reached only after all earlier steps succeeded; an exception above leaves the diagnostic
        // info unmarked.
        NotificationDiagnosticInfo diagnosticInfo = MRGSIntegrationCheck.getDiagnosticInfo(diagnosticInfoClass);
        diagnosticInfo.initialized();
    }

    /**
     * Does nothing below API 26. A non-empty sound is a raw resource name, turned into an
     * android.resource URI of the form package/raw/name. The light color is always blue whatever
     * the channel asks for. On Android, creating an existing channel id again changes little
     * beyond its name and description, so most settings keep their first-creation values.
     */
    @Override
    public void createNotificationChannel(@NonNull Context context, @NonNull MRGSNotificationChannel channel) {
        MRGSLog.function();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final int importance = channel.getImportance();
            NotificationChannel notificationChannel = new NotificationChannel(channel.getId(), channel.getName(), importance);
            if (!MRGSStringUtils.isEmpty(channel.getDescription())) {
                notificationChannel.setDescription(channel.getDescription());
            }

            notificationChannel.enableLights(channel.shouldShowLights());
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(channel.shouldVibrate());
            notificationChannel.setGroup(channel.getGroup());
            if (!MRGSStringUtils.isEmpty(channel.getSound())) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                notificationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + channel.getSound()), audioAttributes);
            }

            MRGSLog.vp("MRGSNotification createNotificationChannel: " + channel.toString());
            NotificationManagerCompat.from(context).createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Does nothing below API 26; the group is built from id and name only.
     */
    @Override
    public void createNotificationChannelGroup(@NonNull Context context, @NonNull MRGSNotificationChannelGroup group) {
        MRGSLog.function();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup notificationChannelGroup =
                    new NotificationChannelGroup(group.getId(), group.getName());

            MRGSLog.vp("MRGSNotification createNotificationChannelsGroup: " + group.toString());
            NotificationManagerCompat.from(context).createNotificationChannelGroup(notificationChannelGroup);
        }
    }

    /**
     * Delegates straight to NotificationManagerCompat without a version check of its own.
     */
    @Override
    public void deleteNotificationChannel(@NonNull final Context context, @NonNull final String channelId) {
        MRGSLog.function();
        NotificationManagerCompat.from(context).deleteNotificationChannel(channelId);
    }

    @Override
    public void deleteNotificationChannelGroup(@NonNull final Context context, @NonNull final String channelGroupId) {
        MRGSLog.function();
        NotificationManagerCompat.from(context).deleteNotificationChannelGroup(channelGroupId);
    }

    /**
     * Only flips the per-type flag in state; already scheduled alarms are left in place.
     */
    @Override
    public void disableNotifications(final int notificationType) {
        MRGSLog.d("MRGSNotification disableNotifications with type: " + notificationType);
        state.disableNotifications(notificationType);
    }

    /**
     * Prompts for permission first when it is not held and the start-time request flag is unset.
     * On API 33+ that path launches a request; on older devices it just reports the current status
     * to the listener. The state flag is enabled regardless of the permission outcome.
     */
    @Override
    public void enableNotifications(final int notificationType) {
        MRGSLog.d("MRGSNotification enableNotifications with type: " + notificationType);
        if (!hasPostNotificationPermission() && !MRGS.getUserDefaults(POST_PERMISSION_REQUEST_START_KEY, false)) {
            checkPostNotificationPermission();
        }
        state.enableNotifications(notificationType);
    }

    /**
     * Each entry is rebuilt from its JSON through MRGSPushNotification.create rather than handing
     * out the stored object, and null values are skipped. The order follows map iteration, not
     * schedule time.
     */
    @NonNull
    @Override
    public MRGSList getAllLocalPushes() {
        final MRGSList list = new MRGSList();
        for (final MRGSPushNotification notification : localNotifications.values()) {
            if (notification != null) {
                list.add(MRGSPushNotification.create(notification.getJson()));
            }
        }
        return list;
    }

    @Override
    @NonNull
    public MRGSPushNotificationHandler.MRGSPushNotificationDelegate getLocalDelegate() {
        return singleDelegate;
    }

    @Override
    @NonNull
    public MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate getLocalGroupDelegate() {
        return groupDelegate;
    }

    /**
     * Returns null when no notification with this id is stored; otherwise the entry is rebuilt
     * from its JSON, as in getAllLocalPushes.
     */
    @Nullable
    @Override
    public MRGSPushNotification getLocalPush(final int notificationId) {
        final MRGSPushNotification pushNotification = localNotifications.get(notificationId);
        if (pushNotification != null) {
            return MRGSPushNotification.create(pushNotification.getJson());
        }
        return null;
    }

    /**
     * A null platform group name becomes an empty string. Below API 26 the result is always an
     * empty list.
     */
    @NonNull
    @Override
    public List<MRGSNotificationChannelGroup> getNotificationChannelGroups(@NonNull Context context) {
        MRGSLog.function();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannelGroup> androidNotificationChannelGroup =
                NotificationManagerCompat.from(context).getNotificationChannelGroups();
            List<MRGSNotificationChannelGroup> notificationChannelGroups = new ArrayList<>(androidNotificationChannelGroup.size());
            for (NotificationChannelGroup channelGroup : androidNotificationChannelGroup) {
                final String id = channelGroup.getId();
                final String name = channelGroup.getName() != null ? channelGroup.getName().toString() : "";
                notificationChannelGroups.add(new MRGSNotificationChannelGroup(id, name));
            }
            return notificationChannelGroups;
        }
        return new ArrayList<>();
    }

    /**
     * A null name or sound becomes an empty string, so callers never see null there. Below API 26
     * the list is always empty, which makes isNotificationChannelExists false on those devices.
     */
    @NonNull
    @Override
    public List<MRGSNotificationChannel> getNotificationChannels(@NonNull Context context) {
        MRGSLog.function();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> androidNotificationChannels = NotificationManagerCompat.from(context).getNotificationChannels();
            List<MRGSNotificationChannel> notificationChannels = new ArrayList<>(androidNotificationChannels.size());
            for (NotificationChannel channel: androidNotificationChannels) {
                final String id = channel.getId();
                final String name = channel.getName() != null ? channel.getName().toString() : "";
                final int importance = channel.getImportance();
                MRGSNotificationChannel notificationChannel = new MRGSNotificationChannel(id, name, importance);

                notificationChannel.setDescription(channel.getDescription());
                notificationChannel.setGroup(channel.getGroup());
                notificationChannel.enableVibration(channel.shouldVibrate());
                notificationChannel.enableLights(channel.shouldShowLights());
                if (channel.getSound() != null) {
                    notificationChannel.setSound(channel.getSound().toString());
                } else {
                    notificationChannel.setSound("");
                }

                notificationChannels.add(notificationChannel);
            }
            return notificationChannels;
        }
        return new ArrayList<>();
    }

    @Override
    public MRGSNotificationPermissionListener getNotificationPermissionListener() {
        return notificationPermissionListener;
    }

    /**
     * On API 33+ there are three outcomes. With the permission held, the result is AUTHORIZED and
     * canAsk is false. Without it but with the post_notification_request_was_show flag set, the
     * result is DENIED and canAsk is true only if a current activity exists and the system says a
     * rationale should be shown. Otherwise the status stays NOT_DETERMINED and canAsk is true.
     * Example: API 34, not granted, flag false gives NOT_DETERMINED and true. Below 33 the status
     * follows areNotificationsEnabled and canAsk stays false.
     */
    @Nullable
    @Override
    public MRGSNotificationSettings getNotificationSettings() {
        MRGSNotificationSettings.AuthorizationStatus authorizationStatus = MRGSNotificationSettings.AuthorizationStatus.NOT_DETERMINED;
        boolean canAskForNotificationAuthorization = false;

        if (isAndroid13()) {
            boolean wasShown = MRGS.getUserDefaults("post_notification_request_was_show", false);
            if (isPostNotificationGranted()) {
                authorizationStatus = MRGSNotificationSettings.AuthorizationStatus.AUTHORIZED;
            } else if (wasShown) {
                authorizationStatus = MRGSNotificationSettings.AuthorizationStatus.DENIED;
                Activity activity = MRGService.getInstance().getCurrentActivity();
                canAskForNotificationAuthorization = activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.POST_NOTIFICATIONS");
            } else {
                canAskForNotificationAuthorization = true;
            }
        } else {
            authorizationStatus = areNotificationsEnabled(context) ? MRGSNotificationSettings.AuthorizationStatus.AUTHORIZED : MRGSNotificationSettings.AuthorizationStatus.DENIED;
        }

        return new NotificationSettingsImpl(authorizationStatus, canAskForNotificationAuthorization);
    }

    @Override
    public @Nullable MRGSPushNotificationHandler.OnShouldShowNotificationListener getOnShouldShowListener() {
        return shouldShowListenerWrapper.getBase();
    }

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

    /**
     * The remote delegate is held statically by MRGSPushNotificationHandler, not by this instance.
     */
    @Override
    @NonNull
    public MRGSPushNotificationHandler.MRGSPushNotificationDelegate getRemoteDelegate() {
        return MRGSPushNotificationHandler.getDelegate();
    }

    /**
     * Fetches a fresh channel list on each call and scans it linearly for an exact id match.
     */
    @Override
    public boolean isNotificationChannelExists(@NonNull Context context, @NonNull String channelId) {
        final List<MRGSNotificationChannel> notificationChannels = getNotificationChannels(context);
        for (final MRGSNotificationChannel channel: notificationChannels) {
            if (channel.getId().equals(channelId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same linear scan as isNotificationChannelExists, over a freshly fetched group list.
     */
    @Override
    public boolean isNotificationGroupExists(@NonNull Context context, @NonNull String channelGroupId) {
        final List<MRGSNotificationChannelGroup> channelGroups = getNotificationChannelGroups(context);
        for (final MRGSNotificationChannelGroup group : channelGroups) {
            if (group.getId().equals(channelGroupId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isNotificationsEnabled(final int notificationType) {
        return state.isNotificationsEnabled(notificationType);
    }

    /**
     * Cancels the alarm through a PendingIntent whose request code is the notification id, the
     * same code addPush schedules with. The cancel runs even when the id is not in the table, but
     * storage is rewritten only when an entry was actually removed. Errors are logged and
     * swallowed, so callers get no failure signal. The lock is reentrant, which lets
     * restartLocalNotifications call this from inside its own synchronized block.
     */
    @Override
    public void removeLocalPush(final int notificationId) {
        MRGSLog.function();
        synchronized (localNotifications) {
            try {
                final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                Intent notificationAlarm = new Intent(context, MRGSLocalNotificationReceiver.class);
                int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                final PendingIntent intent = PendingIntent.getBroadcast(context, notificationId, notificationAlarm, flag);
                alarmManager.cancel(intent);
                if (localNotifications.remove(notificationId) != null) {
                    storage.write(localNotifications);
                }
                MRGSLog.d("MRGSNotification notification was removed:  " + notificationId);
            } catch (Throwable error) {
                MRGSLog.error("MRGSNotification couldn't remove notification, cause: ", error);
            }
        }
    }

    /**
     * The setters swap the target inside the wrapper objects, so the wrappers already returned by
     * getLocalDelegate and the other getters keep working.
     */
    @Override
    public void setLocalDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        singleDelegate.setDelegate(delegate);
    }

    @Override
    public void setLocalGroupDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate delegate) {
        groupDelegate.setDelegate(delegate);
    }

    @Override
    public void setNotificationPermissionListener(@Nullable MRGSNotificationPermissionListener listener) {
        notificationPermissionListener.setListener(listener);
    }

    @Override
    public void setOnShouldShowListener(@Nullable MRGSPushNotificationHandler.OnShouldShowNotificationListener listener) {
        shouldShowListenerWrapper.setBase(listener);
    }

    /**
     * Null is ignored, so an existing remote delegate cannot be cleared through this method.
     */
    @Override
    public void setRemoteDelegate(@Nullable MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        if (delegate != null) {
            MRGSLog.d("MRGSNotification.setRemoteDelegate");
            MRGSPushNotificationHandler.setDelegate(delegate);
        }
    }

    /**
     * Only schedules the alarm; the table and storage are left to the caller. Checks run in order:
     * icons resolved, notification type 2 enabled in state, then a future trigger time.
     * getDate().getTime() is multiplied by 1000 before being compared with
     * System.currentTimeMillis, so it is treated as seconds: 1,700,000,000 becomes
     * 1,700,000,000,000 ms. FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same id,
     * so scheduling an id again replaces its alarm.
     */
    @WorkerThread
    private void addPush(@NonNull final MRGSPushNotification notification) throws Exception {
        if (!isInitialized()) {
            throw new IllegalStateException("MRGSNotification module wasn't initialized properly");
        }
        if (!isNotificationsEnabled(2)) {
            throw new IllegalStateException("Local notifications are disabled");
        }
        final long time = notification.getDate().getTime() * 1000L;
        if (time <= System.currentTimeMillis()) {
            throw new NotificationInvalidTimeException("Notification time " + time + " less than device time " + System.currentTimeMillis());
        }
        final int messageId = notification.getId();
        final Intent intent = NotificationUtils.newLocalNotificationIntent(context, notification);
        @SuppressLint("WrongConstant")
        final PendingIntent notificationIntent = PendingIntent.getBroadcast(context, messageId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time, notificationIntent);
        MRGSLog.d("MRGSNotification#addLocalPush success: " + messageId);
    }

    /**
     * Launches a request only on API 33+ when the start-time flag is unset. Every other case
     * reports isPostNotificationGranted straight to the permission listener.
     */
    private void checkPostNotificationPermission() {
        final boolean needToRequestNotificationsPermission = isAndroid13() && !MRGS.getUserDefaults(POST_PERMISSION_REQUEST_START_KEY, false);
        if (needToRequestNotificationsPermission) {
            requestNotificationsPermissions();
        } else {
            MRGSLog.d(isAndroid13()
                ? "Post notifications permission has already been requested on start."
                : "Request notification was skipped."
            );
            notificationPermissionListener.onGrandNotificationsResult(isPostNotificationGranted());
        }
    }

    /**
     * Runs before createChannelIfNeeded because the default channel refers to this group id; both
     * are called only when the app targets an SDK below 33.
     */
    private void createChannelGroupIfNeeded() {
        final boolean notificationGroupExist = isNotificationGroupExists(context, "MRGS_DEFAULT_CHANNEL_GROUP");
        if (!notificationGroupExist) {
            MRGSNotificationChannelGroup defaultChannelGroup = new MRGSNotificationChannelGroup("MRGS_DEFAULT_CHANNEL_GROUP", "Default");
            createNotificationChannelGroup(context, defaultChannelGroup);
            MRGSLog.d("MRGSNotification#startRequestNotificationPermission: notification group created");
        } else {
            MRGSLog.d("MRGSNotification#startRequestNotificationPermission: notification group exists");
        }
    }

    /**
     * Below API 26 the existence check always fails, but the creation call is then a no-op, so
     * this is harmless there.
     */
    private void createChannelIfNeeded() {
        final boolean notificationChannelExist = isNotificationChannelExists(context, "MRGS_DEFAULT_CHANNEL");
        if (!notificationChannelExist) {
            MRGSNotificationChannel defaultChannel = new MRGSNotificationChannel("MRGS_DEFAULT_CHANNEL", "Default");
            defaultChannel.setGroup("MRGS_DEFAULT_CHANNEL_GROUP");
            createNotificationChannel(context, defaultChannel);
            MRGSLog.d("MRGSNotification#startRequestNotificationPermission: notification channel created");
        } else {
            MRGSLog.d("MRGSNotification#startRequestNotificationPermission: notification channel exists");
        }
    }

    /**
     * A raw permission check with no API-level test; isPostNotificationGranted decides by device
     * SDK whether to use it or areNotificationsEnabled.
     */
    private boolean hasPostNotificationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Replays four kinds of records kept by NotificationTracker: pending, clicked, local show
     * error and remote show error. Each record is removed before it is tracked, so it is reported
     * at most once even if tracking fails. The notification handler service is started afterwards.
     */
    private void initPush(@NonNull final Context context, @NonNull final Class<? extends NotificationDiagnosticInfo> diagnosticInfoClass) {
        // check and recognize pending track
        if (NotificationTracker.hasPendingNotification(context)) {
            long notificationId = NotificationTracker.getPendingNotification(context);
            NotificationTracker.removePendingNotification(context);
            NotificationTracker.trackPending(context, notificationId);
        }
        // check and recognize click track
        if (NotificationTracker.hasClickedNotification(context)) {
            long notificationId = NotificationTracker.getClickedNotification(context);
            NotificationTracker.removeClickedNotificationAction(context);
            NotificationTracker.trackClick(notificationId);
        }
        // check and recognize show error of local pushes
        if (NotificationTracker.hasLocalNotificationShowError(context)) {
            final JSONObject errorParams = NotificationTracker.getLocalNotificationShowError(context);
            NotificationTracker.removeLocalNotificationShowError(context);
            NotificationTracker.trackLocalNotificationShowError(context, errorParams);
        }
        // check and recognize show error of remote pushes
        if (NotificationTracker.hasRemoteNotificationShowError(context)) {
            final JSONObject errorParams = NotificationTracker.getRemoteNotificationShowError(context);
            NotificationTracker.removeRemoteNotificationShowError(context);
            NotificationTracker.trackRemoteNotificationShowError(context, errorParams);
        }
        NotificationHandler.runService(diagnosticInfoClass);
    }

    /**
     * Tests the device SDK, not the target SDK; startRequestNotificationPermission checks the
     * target separately.
     */
    private boolean isAndroid13() {
        return Build.VERSION.SDK_INT >= ANDROID_13_TIRAMISU;
    }

    /**
     * Because updateOptions makes the large icon fall back to the small one, this effectively
     * tests whether pushIcon was resolved.
     */
    private boolean isInitialized() {
        return getPushIcon() != null && getPushLargeIcon() != null;
    }

    /**
     * Проверяет состояние разрешения на отображение push.
     * Для android 32 и ниже проверяет, включены ли уведомления.
     * Для android 33 и выше проверяет состояние разрешения на показ уведомлений.
     *
     * @return флаг разрешения на отображение уведомления
     */
    private boolean isPostNotificationGranted() {
        if (isAndroid13()) {
            return hasPostNotificationPermission();
        } else {
            return areNotificationsEnabled(context);
        }
    }

    /**
     * Tries, in order, the manifest meta-data, then the given icon (which is also recorded in
     * state), then the large icon state already holds. Unlike obtainSmallIcon there is no app-icon
     * fallback, so null is possible, and updateOptions then uses the small icon. A missing
     * meta-data bundle makes getString throw; the catch turns that into a log line.
     */
    @Nullable
    private String obtainLargeIcon(@Nullable String icon) {
        String largeIcon = null;
        try {
            String packageName = context.getPackageName();
            Bundle bundle = context.getPackageManager()
                .getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            largeIcon = bundle.getString(EXTRA_META_DATA_LARGE_ICON);
        } catch (Throwable ex) {
            MRGSLog.d("MRGSNotification could not take large icon from manifest");
        }
        if (MRGSStringUtils.isEmpty(largeIcon)) {
            if (MRGSStringUtils.isNotEmpty(icon)) {
                state.setLargeIcon(icon);
                largeIcon = icon;
            }
        }
        if (MRGSStringUtils.isEmpty(largeIcon)) {
            largeIcon = state.getLargeIcon();
        }
        return largeIcon;
    }

    /**
     * Uses the same order as obtainLargeIcon, then falls back to the entry name of the
     * application's icon resource. Example: with no meta-data and param ic_push, the result is
     * ic_push and state records it. With every source empty, the app icon's entry name is used.
     * getResourceEntryName throws Resources.NotFoundException for an unknown id, and that
     * exception escapes to the constructor.
     */
    @NonNull
    private String obtainSmallIcon(@Nullable String icon) {
        String smallIcon = null;
        try {
            String packageName = context.getPackageName();
            Bundle bundle = context.getPackageManager()
                .getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            smallIcon = bundle.getString(EXTRA_META_DATA_SMALL_ICON);
        } catch (Throwable ex) {
            MRGSLog.d("MRGSNotification could not take small icon from manifest");
        }
        if (MRGSStringUtils.isEmpty(smallIcon)) {
            if (MRGSStringUtils.isNotEmpty(icon)) {
                state.setSmallIcon(icon);
                smallIcon = icon;
            }
        }
        if (MRGSStringUtils.isEmpty(smallIcon)) {
            smallIcon = state.getSmallIcon();
        }
        if (MRGSStringUtils.isEmpty(smallIcon)) {
            int resId = context.getApplicationInfo().icon;
            smallIcon = context.getResources().getResourceEntryName(resId);
        }
        return smallIcon;
    }

    /**
     * Runs in the background under the map lock and sends each stored entry through addPush again.
     * Any failure other than NotificationInvalidTimeException is only logged, and the entry stays
     * stored. A past-time entry is removed only when isNotificationExpired holds for both
     * MRGS.timeUnix() and the server time; otherwise it stays stored with no alarm. Removing
     * inside the loop works because ConcurrentHashMap iterators do not throw
     * ConcurrentModificationException.
     */
    private void restartLocalNotifications() {
        if (localNotifications.isEmpty()) {
            MRGSLog.d("MRGSNotification no local notifications to restart");
        } else {
            MRGSLog.d("MRGSNotification restart local notifications, count: " + localNotifications.size());
            ThreadUtils.invokeInBackground(() -> {
                synchronized (localNotifications) {
                    for (final MRGSPushNotification notification : localNotifications.values()) {
                        MRGSLog.d("MRGSNotification restart local notification: " + notification.getId());
                        try {
                            addPush(notification);
                        } catch (Exception e) {
                            MRGSLog.d("MRGSNotification couldn't restart local notification, case: " + e.getMessage());
                            if (e instanceof NotificationInvalidTimeException) {
                                final long gmtTime = MRGS.timeUnix();
                                final long tillTime = MRGService.getInstance().getServerTime();
                                if (NotificationUtils.isNotificationExpired(notification, gmtTime)
                                        && NotificationUtils.isNotificationExpired(notification, tillTime)) {
                                    final int messageId = notification.getId();
                                    MRGSLog.d("MRGSNotification this notification is expired and will be removed: " + messageId);
                                    removeLocalPush(messageId);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Branches on the app's target SDK. At 33 or above it needs a current activity; with one, it
     * sets the start-time flag before launching PostPermissionActivity, whose result reaches the
     * listener through PostPermissionResultReceiver. With no activity it only logs: the listener
     * gets no result and the flag stays unset, so a later call can try again. Below 33 it sets the
     * flag and creates the default group and channel; on Android 13 the platform itself prompts
     * such apps when their first channel is created. The listener gets no result on that branch
     * either.
     */
    private void startRequestNotificationPermission() {
        final int targetSdk = DeviceUtils.getTargetVersion(context);
        final boolean sdkCompatible = targetSdk >= ANDROID_13_TIRAMISU;
        if (sdkCompatible) {
            Activity activity = MRGService.getInstance().getCurrentActivity();
            if (activity != null) {
                MRGSLog.d("Requesting post notifications permission");
                boolean currentPermission = MRGS.getUserDefaults(POST_PERMISSION_REQUEST_START_KEY, false);
                if (!currentPermission) {
                    // задано, что выполнялся запрос
                    MRGS.setUserDefaults(POST_PERMISSION_REQUEST_START_KEY, true);
                }
                PostPermissionResultReceiver resultReceiver = new PostPermissionResultReceiver(notificationPermissionListener);
                PostPermissionActivity.start(activity, resultReceiver);
            } else {
                MRGSLog.d("Failed to request post notifications permission because current activity is null");
            }
        } else {
            // target Sdk does not support post permission
            MRGS.setUserDefaults(POST_PERMISSION_REQUEST_START_KEY, true);
            // create default notification channel group and channel instead
            createChannelGroupIfNeeded();
            createChannelIfNeeded();
        }
    }

    /**
     * Returns whether a small icon was resolved, and the constructor treats false as fatal. A
     * missing large icon is never a failure here because the small one replaces it.
     */
    private boolean updateOptions(@NonNull final MRGServiceParams params) {
        pushIcon = obtainSmallIcon(params.getPushIcon());
        pushLargeIcon = obtainLargeIcon(params.getPushIconLarge());
        if (MRGSStringUtils.isEmpty(pushLargeIcon)) {
            pushLargeIcon = pushIcon;
        }

        // check for problems
        if (pushIcon == null) {
            final MRGSIntegrationCheck check = MRGSIntegrationCheck.getInstance();
            final String description = "could not create push notification icon";
            check.addProblems(TAG, description);
            MRGSLog.error("MRGSNotification " + description);
        }

        return pushIcon != null;
    }

    /**
     * Returns at once; scheduling, storing and the storage write run on a background thread under
     * the map lock. The entry is stored only after addPush succeeds, so rejected notifications
     * (not initialized, type disabled, past time) are logged and never persisted. Reusing an id
     * replaces both the alarm and the table entry.
     */
    @Override
    public void addLocalPush(@NonNull final MRGSPushNotification notification) {
        MRGSLog.function();
        ThreadUtils.invokeInBackground(() -> {
            synchronized (localNotifications) {
                try {
                    addPush(notification);
                    localNotifications.put(notification.getId(), notification);
                    storage.write(localNotifications);
                } catch (Exception e) {
                    MRGSLog.error("MRGSNotification couldn't add local notification, cause:  ", e);
                }
            }
        });
    }

    /**
     * Reflects the app-level notification switch in system settings on every API level; it is used
     * as the permission answer below API 33.
     */
    @Override
    public boolean areNotificationsEnabled(@NonNull final Context context) {
        final NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        return manager.areNotificationsEnabled();
    }

    /**
     * Entry point for the automatic check. Under deferred push start it does nothing, leaving the
     * request to explicit calls such as requestNotificationsPermissions or enableNotifications.
     */
    public void requestNotificationPermissionsIfNeed() {
        if (!isDeferredPushStart) {
            checkPostNotificationPermission();
        }
    }

    /**
     * An explicit request that ignores the start-time flag. Below device API 33 it reports
     * areNotificationsEnabled immediately. On 33+ with the permission held it reports
     * isPostNotificationGranted, which is true there. Otherwise it hands off to
     * startRequestNotificationPermission, which may report later through the result receiver or
     * not at all.
     */
    @Override
    public void requestNotificationsPermissions() {

        if (!isAndroid13()) {
            MRGSLog.d("Request notification was skipped.");
            notificationPermissionListener.onGrandNotificationsResult(areNotificationsEnabled(context));
            return;
        }

        final boolean hasPermission = hasPostNotificationPermission();
        if (hasPermission) {
            MRGSLog.d("Post notifications permission has already granted");
            notificationPermissionListener.onGrandNotificationsResult(isPostNotificationGranted());
        } else {
            startRequestNotificationPermission();
        }
    }
}
