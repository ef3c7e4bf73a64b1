/*
 * Records notification delivery, click and display-error events, either sending them at once or
 * storing them in a private SharedPreferences file while the application id is still empty. The
 * track methods choose the path: with an app id they queue a GET/POST map in MRGSTransferManager's
 * sending buffer, or add a metric and possibly a tracker event; without one they store the id or
 * the error JSON under a fixed key. The has, get and remove methods let callers check, read and
 * clear those stored entries. Each key holds one value, so a second save before removal replaces
 * the first. The class keeps no fields of its own; all state lives in that preferences file.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.tracker.MRGSTracker;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracker helps to create pending action for notification or send notification action event to server.
 *
 * @hide
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class NotificationTracker {

    private static final String TAG = "NotificationTracker";

    /**
     * Name of the preferences file used by both preferences() overloads; every stored id and error
     * is kept here.
     */
    private static final String SHARED_PREF_NAME = "pushNotifications";

    /**
     * Keys and values of the maps built by trackClick and trackPending: the GET map names the
     * action, and the POST map carries the notification id under PUSH_ARTIKUL_ID_ACTION_NAME.
     */
    private static final String ACTION_NAME = "action";
    private static final String PUSH_ARTIKUL_ID_ACTION_NAME = "pushArtikulId";
    private static final String ACTION_PENDING_PUSH_NOTIFICATION = "PushNotificationDidDelivered";
    private static final String ACTION_CLICK_PUSH_NOTIFICATION = "clickPushNotification";

    /**
     * Preference keys for the stored click id and pending id; each holds at most one id at a time.
     */
    private static final String CLICK_NOTIFICATION_ID_KEY = "click.notificationId";
    private static final String PENDING_NOTIFICATION_ID_KEY = "pending.notificationId";

    /**
     * Preference keys that each hold one show-error JSON string, one for local notifications and
     * one for remote notifications.
     */
    private static final String LOCAL_NOTIFICATION_ERROR_KEY = "localNotificationErrorKey";
    private static final String REMOTE_NOTIFICATION_ERROR_KEY = "remoteNotificationErrorKey";

    /**
     * Metric code used for both error kinds; the last addMetric argument tells them apart, 0 for
     * local and 1 for remote.
     */
    private static final int METRIC_CODE_NOTIFICATION_ERROR = -24;

    /**
     * Uses the global app context rather than a passed one; saveClickNotificationAction checks
     * that context for null before calling this.
     */
    private static SharedPreferences preferences() {
        return MRGService.getAppContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    private static SharedPreferences preferences(@NonNull Context context) {
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when nothing is stored, so a stored id of 0 looks the same as no id; use
     * hasClickedNotification to test presence.
     */
    static long getClickedNotification(@NonNull Context context) {
        return preferences(context).getLong(CLICK_NOTIFICATION_ID_KEY, 0);
    }

    /**
     * Parses the stored local error string back into JSON. Returns null when nothing is stored,
     * when the string is empty, or when parsing fails; a parse failure is logged and not thrown.
     */
    @Nullable
    static JSONObject getLocalNotificationShowError(@NonNull Context context) {
        String showErrorString = preferences(context).getString(LOCAL_NOTIFICATION_ERROR_KEY, null);
        if (MRGSStringUtils.isEmpty(showErrorString)) {
            return null;
        }
        try {
            return new JSONObject(showErrorString);
        } catch (Exception e) {
            MRGSLog.error(TAG + " couldn't read local notification show error, cause: ", e);
            return null;
        }
    }

    /**
     * Has the same 0 default as getClickedNotification; use hasPendingNotification to tell a
     * stored value from absence.
     */
    static long getPendingNotification(@NonNull Context context) {
        return preferences(context).getLong(PENDING_NOTIFICATION_ID_KEY, 0);
    }

    /**
     * Mirrors getLocalNotificationShowError for the remote key: null when absent, empty or
     * unparsable.
     */
    @Nullable
    static JSONObject getRemoteNotificationShowError(@NonNull Context context) {
        String showErrorString = preferences(context).getString(REMOTE_NOTIFICATION_ERROR_KEY, null);
        if (MRGSStringUtils.isEmpty(showErrorString)) {
            return null;
        }
        try {
            return new JSONObject(showErrorString);
        } catch (Exception e) {
            MRGSLog.error(TAG + " couldn't read remote notification show error, cause: ", e);
            return null;
        }
    }

    /**
     * The has methods test only whether the key exists and ignore its value, so a stored id of 0
     * still counts as present.
     */
    static boolean hasClickedNotification(@NonNull Context context) {
        return preferences(context).contains(CLICK_NOTIFICATION_ID_KEY);
    }

    static boolean hasLocalNotificationShowError(@NonNull Context context) {
        return preferences(context).contains(LOCAL_NOTIFICATION_ERROR_KEY);
    }

    static boolean hasPendingNotification(@NonNull Context context) {
        return preferences(context).contains(PENDING_NOTIFICATION_ID_KEY);
    }

    static boolean hasRemoteNotificationShowError(@NonNull Context context) {
        return preferences(context).contains(REMOTE_NOTIFICATION_ERROR_KEY);
    }

    /**
     * A null latest config counts as disabled, so error events are then not sent and only the
     * metric is recorded.
     */
    private static boolean isSendNotificationErrorLogsEnabled() {
        MRGSRemoteConfig remoteConfig = MRGSRemoteConfig.getInstance();
        MRGSConfig config = remoteConfig.getLatestConfig();
        return config != null && config.isSendNotificationsLogsEnable();
    }

    /**
     * apply() writes asynchronously: later reads through the same preferences see the removal at
     * once, but it reaches disk later.
     */
    private static void remove(@NonNull Context context, @NonNull String key) {
        preferences(context).edit().remove(key).apply();
    }

    static void removeClickedNotificationAction(@NonNull Context context) {
        remove(context, CLICK_NOTIFICATION_ID_KEY);
    }

    static void removeLocalNotificationShowError(@NonNull Context context) {
        remove(context, LOCAL_NOTIFICATION_ERROR_KEY);
    }

    static void removePendingNotification(@NonNull Context context) {
        remove(context, PENDING_NOTIFICATION_ID_KEY);
    }

    static void removeRemoteNotificationShowError(@NonNull Context context) {
        remove(context, REMOTE_NOTIFICATION_ERROR_KEY);
    }

    /**
     * Drops the click without storing it when the global app context is null, because
     * preferences() needs that context.
     */
    private static void saveClickNotificationAction(long notificationId) {
        if (MRGService.getAppContext() == null) {
            return;
        }

        preferences().edit().putLong(CLICK_NOTIFICATION_ID_KEY, notificationId).apply();
    }

    private static void saveLocalNotificationShowError(@NonNull Context context, @NonNull JSONObject showError) {
        preferences(context).edit().putString(LOCAL_NOTIFICATION_ERROR_KEY, showError.toString()).apply();
    }

    private static void savePendingNotificationAction(@NonNull Context context, long notificationId) {
        preferences(context).edit().putLong(PENDING_NOTIFICATION_ID_KEY, notificationId).apply();
    }

    /**
     * Clears any earlier remote error and then stores the new one, so only the latest remote error
     * is kept.
     */
    private static void saveRemoteNotificationShowError(@NonNull Context context, @NonNull JSONObject showError) {
        remove(context, REMOTE_NOTIFICATION_ERROR_KEY);
        preferences(context).edit().putString(REMOTE_NOTIFICATION_ERROR_KEY, showError.toString()).apply();
    }

    /**
     * An empty or null app id stores the click id. Otherwise a request map is queued; for example,
     * id 42 becomes GET {action: clickPushNotification} and POST {pushArtikulId: 42}.
     */
    static void trackClick(long notificationId) {
        if (TextUtils.isEmpty(MRGSApplication.getInstance().getAppId())) {
            MRGSLog.d(TAG + " save " + ACTION_CLICK_PUSH_NOTIFICATION + " with id: " + notificationId);
            saveClickNotificationAction(notificationId);
        } else {
            MRGSMap startupValues = new MRGSMap();
            startupValues.put("GET", new MRGSMap(ACTION_NAME, ACTION_CLICK_PUSH_NOTIFICATION));
            startupValues.put("POST", new MRGSMap(PUSH_ARTIKUL_ID_ACTION_NAME, notificationId));

            MRGSLog.d(TAG + " send " + ACTION_CLICK_PUSH_NOTIFICATION + " with id: " + notificationId);
            MRGSTransferManager.addToSendingBuffer(startupValues);
        }
    }

    /**
     * A null error is ignored. Without an app id, the error JSON is stored and replaces any
     * earlier local error. With an app id, a metric is added first, and a tracker event follows
     * only when remote config enables notification logs.
     */
    static void trackLocalNotificationShowError(@NonNull Context context, JSONObject showError) {
        if (showError == null) {
            return;
        }

        // Application id is absent, save the error
        if (!MRGSStringUtils.isNotEmpty(MRGSApplication.getInstance().getAppId())) {
            MRGSLog.d(TAG + " save local notification show error: " + showError);
            saveLocalNotificationShowError(context, showError);
            return;
        }

        MRGSLog.d(TAG + " send local notification show error to server: " + showError);
        try {
            MRGSMetrics.addMetric(METRIC_CODE_NOTIFICATION_ERROR, 0, 0, 0);

            if (!isSendNotificationErrorLogsEnabled()) {
                return;
            }

            // A JSONException raised in this block is logged and swallowed, so it never reaches
            // the caller. If the exception comes from this step, the metric above has already been
            // recorded.
            MRGSTracker.trackEvent("notificationTrackingError", MRGSJson.toHashMap(showError));
        } catch (JSONException e) {
            MRGSLog.error(TAG + " couldn't send local notification show error to server, cause: ", e);
        }
    }

    /**
     * Splits the same way as trackClick, but for delivery events. It stores through the passed
     * context rather than the global one, so it needs no null-context check.
     */
    static public void trackPending(@NonNull Context context, long notificationId) {
        if (TextUtils.isEmpty(MRGSApplication.getInstance().getAppId())) {
            MRGSLog.d(TAG + " save " + ACTION_PENDING_PUSH_NOTIFICATION + " with id: " + notificationId);
            savePendingNotificationAction(context, notificationId);
        } else {
            MRGSMap startupValues = new MRGSMap();
            startupValues.put("GET", new MRGSMap(ACTION_NAME, ACTION_PENDING_PUSH_NOTIFICATION));
            startupValues.put("POST", new MRGSMap(PUSH_ARTIKUL_ID_ACTION_NAME, notificationId));

            MRGSLog.d(TAG + " send " + ACTION_PENDING_PUSH_NOTIFICATION + " with id: " + notificationId);
            MRGSTransferManager.addToSendingBuffer(startupValues);
        }
    }

    /**
     * Follows the same flow as trackLocalNotificationShowError, but stores under the remote key
     * and passes 1 instead of 0 as the last metric argument.
     */
    static public void trackRemoteNotificationShowError(@NonNull Context context, JSONObject showError) {
        if (showError == null) {
            return;
        }

        // Application id is absent, save the error
        if (!MRGSStringUtils.isNotEmpty(MRGSApplication.getInstance().getAppId())) {
            MRGSLog.d(TAG + " save remote notification show error: " + showError);
            saveRemoteNotificationShowError(context, showError);
            return;
        }

        MRGSLog.d(TAG + " send remote notification show error to server: " + showError);
        try {
            MRGSMetrics.addMetric(METRIC_CODE_NOTIFICATION_ERROR, 0, 0, 1);

            if (!isSendNotificationErrorLogsEnabled()) {
                return;
            }

            MRGSTracker.trackEvent("notificationTrackingError", MRGSJson.toHashMap(showError));
        } catch (JSONException e) {
            MRGSLog.error(TAG + " couldn't send remote notification show error to server, cause: ", e);
        }
    }
}
