/*
 * Builds the Intent aimed at MRGSLocalNotificationReceiver for a local notification by copying the
 * notification's fields into named extras. It also decides whether a notification is at least a
 * week old. Resource ids for the custom view, group counter, images and texts are turned into
 * resource entry names through ResourcesUtils, and the id maps are serialized to JSON strings, so
 * the intent carries names rather than raw ints. Map entries whose names cannot be resolved are
 * logged and dropped. The class holds no state and has a private constructor.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.internal.utils.ResourcesUtils;

import java.util.Map;

/**
 * Class which holds util methods for notification, helps to convert in different format of notification object or
 * recreate it from intent or build intent from notification object. Methods are hidden for developers.
 *
 * @hide
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class NotificationUtils {

    /**
     * One week in seconds; isNotificationExpired multiplies it by 1000 to compare against
     * millisecond timestamps.
     */
    private static final long ONE_WEEK = 604800; // 7 * 24 * 60 * 60 - in seconds

    private NotificationUtils() {
    }

    /**
     * Resolves both the key and the value of each entry as resource ids to entry names. An entry
     * is skipped when either lookup returns null, so the result can be smaller than the input. An
     * empty input is returned as is, not copied.
     */
    @NonNull
    private static MRGSMap convertAllIdsToResName(@NonNull Context context, @NonNull MRGSMap sourceValues) {
        if (sourceValues.isEmpty()) {
            return sourceValues;
        }

        MRGSMap map = new MRGSMap();

        for (Map.Entry entry : sourceValues.entrySet()) {
            String viewId = ResourcesUtils.getResourceEntryName(context, convertDataToInteger(entry.getKey()));

            if (viewId == null) {
                MRGSLog.error("MRGSNotification: Couldn't find view by id: " + entry.getKey());
                continue;
            }

            String resourcesId = ResourcesUtils.getResourceEntryName(context, convertDataToInteger(entry.getValue()));

            if (resourcesId == null) {
                MRGSLog.error("MRGSNotification: Couldn't find resources by id: " + entry.getValue());
                continue;
            }

            map.put(viewId, resourcesId);
        }

        return map;
    }

    /**
     * Accepts an Integer or a numeric String, so "123" yields 123; any other type, including null,
     * yields 0. A non-numeric string makes parseInt throw NumberFormatException, and no method
     * here catches it.
     */
    private static int convertDataToInteger(Object object) {
        int result = 0;
        if (object instanceof Integer) {
            result = (int) object;
        } else if (object instanceof String) {
            result = Integer.parseInt((String) object);
        }

        return result;

    }

    /**
     * Works like convertAllIdsToResName, except that only the key is resolved as a resource id;
     * the value is copied unchanged.
     */
    @NonNull
    private static MRGSMap convertOnlyVieIdsToResName(@NonNull Context context, @NonNull MRGSMap sourceValues) {
        if (sourceValues.isEmpty()) {
            return sourceValues;
        }

        MRGSMap map = new MRGSMap();

        for (Map.Entry entry : sourceValues.entrySet()) {
            String viewId = ResourcesUtils.getResourceEntryName(context, convertDataToInteger(entry.getKey()));

            if (viewId == null) {
                MRGSLog.error("MRGSNotification: Couldn't find view by id: " + entry.getKey());
                continue;
            }

            map.put(viewId, entry.getValue());
        }

        return map;
    }

    /**
     * A non-null title, even an empty one, is returned as is. Otherwise it falls back to the app
     * label from PackageManager, and then to the package name when the manager is null or the
     * lookup throws NameNotFoundException, which is logged.
     */
    @NonNull
    private static String getTitle(@NonNull Context context, @NonNull MRGSPushNotification notification) {
        String title = notification.getTitle();
        if (title != null) {
            return title;
        }

        // Try to get app name
        String packageName = context.getPackageName();
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                return packageManager.getApplicationLabel(appInfo).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MRGService", e.getMessage(), e);
        }

        return packageName;
    }

    /**
     * Expired means the date is in the past by at least one week; a now of zero or less turns the
     * check off. Example: date 1,000,000 ms and now 605,800,000 ms give a gap of exactly
     * 604,800,000 ms, so it is expired. A future date is never expired.
     */
    public static boolean isNotificationExpired(@NonNull MRGSPushNotification notification, long now) {
        if (now <= 0) {
            return false;
        }

        long dateTime = notification.getDate().getTime();
        // Date times are in milliseconds
        return dateTime < now && (now - dateTime) >= ONE_WEEK * 1000;
    }

    /**
     * Core extras are always put, even when their values are null. The large icon, payload, custom
     * ids and maps, and channel fields are added only when present, so those keys are missing from
     * the intent otherwise.
     */
    @NonNull
    public static Intent newLocalNotificationIntent(@NonNull Context context, @NonNull MRGSPushNotification notification) {
        Intent intent = new Intent(context, MRGSLocalNotificationReceiver.class);
        intent.putExtra("MRGSNotificationId", notification.getId());
        // The title extra is never null, because getTitle falls back to the app label or the
        // package name.
        intent.putExtra("MRGSNotificationTitle", getTitle(context, notification));
        intent.putExtra("MRGSNotificationMessage", notification.getMessage());
        intent.putExtra("mrgs.notification.icon_small", notification.getIcon());
        intent.putExtra("MRGSNotificationSound", notification.getSound());
        intent.putExtra("MRGSNotificationBadgeNumber", notification.getBadgeNumber());
        intent.putExtra("MRGSNotificationGroupId", notification.getGroupId());
        intent.putExtra("MRGSNotificationGroupMessage", notification.getGroupMessage());
        intent.putExtra("MRGSNotificationGroupTitle", notification.getGroupTitle());
        intent.putExtra("MRGSLargeNotificationChannelVisibility", notification.getVisibility());

        if (notification.getLargeIcon() != null) {
            intent.putExtra("mrgs.notification.icon_large", notification.getLargeIcon());
        }

        MRGSMap developerPayload = notification.getDeveloperPayload();
        if (developerPayload != null && !developerPayload.isEmpty()) {
            // Only a non-empty payload is added, and it is serialized to a JSON string.
            intent.putExtra("MRGSNotificationDeveloperPayload", developerPayload.asJsonString());
        }

        // When the entry name lookup returns null, this extra is left out.
        String customViewId = ResourcesUtils.getResourceEntryName(context, notification.getCustomViewId());
        if (customViewId != null) {
            intent.putExtra("mrgs.notification.custom.view_id", customViewId);
        }

        String customGroupCounterId = ResourcesUtils.getResourceEntryName(context, notification.getCustomGroupCounterId());
        if (customGroupCounterId != null) {
            intent.putExtra("mrgs.notification.custom.group_counter_id", customGroupCounterId);
        }

        // Each custom map is added only when non-empty. Entries that fail to resolve are dropped
        // during conversion, so the JSON can hold fewer pairs than the source map, or none.
        MRGSMap customImageIds = notification.getCustomImage();
        if (customImageIds.size() > 0) {
            intent.putExtra("mrgs.notification.custom.image", convertAllIdsToResName(context, customImageIds).asJsonString());
        }

        MRGSMap customTextIds = notification.getCustomText();
        if (customTextIds.size() > 0) {
            intent.putExtra("mrgs.notification.custom.text", convertAllIdsToResName(context, customTextIds).asJsonString());
        }

        MRGSMap customTextStrings = notification.getCustomTextStrings();
        if (customTextStrings.size() > 0) {
            intent.putExtra("mrgs.notification.custom.text_strings", convertOnlyVieIdsToResName(context, customTextStrings).asJsonString());
        }

        // Each channel field is added only when it is not null, so any combination of the four can
        // reach the receiver.
        if (notification.getChannelId() != null) {
            intent.putExtra("MRGSLargeNotificationChannelId", notification.getChannelId());
        }

        if (notification.getChannelName() != null) {
            intent.putExtra("MRGSLargeNotificationChannelName", notification.getChannelName());
        }

        if (notification.getChannelGroupId() != null) {
            intent.putExtra("MRGSLargeNotificationChannelGroupId", notification.getChannelGroupId());
        }

        if (notification.getChannelGroupName() != null) {
            intent.putExtra("MRGSLargeNotificationChannelGroupName", notification.getChannelGroupName());
        }

        return intent;
    }
}
