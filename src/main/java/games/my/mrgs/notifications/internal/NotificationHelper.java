/*
 * Builds and posts Android notifications from two sources: local notifications described by Intent
 * extras, and remote pushes delivered as a string map whose aps and params entries hold JSON. The
 * factory methods check that the matching kind is enabled (and for remote pushes, that aps
 * parses). They then construct a RemoteNotification or LocalNotification, whose constructor parses
 * the input into the fields of the shared abstract base MRGSNotification. Calling show() notifies
 * a delegate, asks canShowNotification whether to post, creates the channel group and channel if
 * absent, and builds the Notification with the base builders. Those builders call back into the
 * subclass for the tap PendingIntent, an optional custom RemoteViews and a preview object. Local
 * notifications also feed MRGSPushNotificationGrouping and may post an inbox summary for their
 * group.
 */
package games.my.mrgs.notifications.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGService;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSNotificationChannel;
import games.my.mrgs.notifications.MRGSNotificationChannelGroup;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.notifications.internal.utils.ResourcesUtils;
import games.my.mrgs.notifications.internal.utils.Utils;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.AbstractMap;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class to work with received notifications
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class NotificationHelper {

    /**
     * Log prefix for the two factory methods; each nested class keeps its own TAG.
     */
    private static final String TAG = NotificationHelper.class.getSimpleName();

    /**
     * Create local notification
     *
     * @param data intent with data (title, message, ID, etc)
     * @return notification
     */
    @Nullable
    static MRGSNotification makeLocal(@NonNull Context context, @NonNull Intent data) {
        // Gates on the notification center's enablement check; when it reports disabled, nothing
        // is parsed and the caller gets null.
        if (!MRGSNotificationCenter.getInstance().isNotificationsEnabled(2)) {
            MRGSLog.warning(TAG + " local notifications are disabled");
            return null;
        }

        // Construction parses every extra immediately; nothing is posted until the caller invokes
        // show() on the result.
        return new LocalNotification(context, data);
    }

    /**
     * Create remote notification
     *
     * @param data map with push data (title, message, ID, etc)
     * @return notification
     */
    @Nullable
    public static MRGSNotification makeRemote(@NonNull Context context, @NonNull Map<String, String> data) {
        // Same gate as makeLocal but with its own argument to the enablement check.
        if (!MRGSNotificationCenter.getInstance().isNotificationsEnabled(3)) {
            MRGSLog.warning(TAG + " remote push notifications are disabled");
            return null;
        }

        Set<String> keyset = data.keySet();
        MRGSLog.d(TAG + " keyset is: " + keyset);

        // A map without an aps entry is not handled as a push of this kind; it is logged and
        // ignored.
        String aps = data.get("aps");
        if (aps == null) {
            MRGSLog.d(String.format(TAG + " Received push notification with wrong format: %s. Skip it.", data));
            return null;
        }

        // aps is parsed here only to validate it; RemoteNotification parses the same string again
        // and depends on this check, because analiseAps takes a non-null map.
        MRGSMap apsDict = MRGSJson.mapWithString(aps);
        if (apsDict == null) {
            MRGSLog.d(TAG + " Map with string " + aps + " returns null. Skip it.");
            return null;
        }

        // The ref entry must also be present and numeric, because the constructor reads it with
        // Integer.parseInt.
        return new RemoteNotification(context, data);
    }

    /**
     * Class that process remote notification
     */
    private static class RemoteNotification extends MRGSNotification {
        /**
         * Remote push built from a string map: ref gives the id, aps (JSON) gives text, channel,
         * badge and sound, and optional params (JSON that may be wrapped in extra quotes) give
         * icons, vibration, visibility, a custom layout, an expandable layout and a style. The
         * constants below are those keys plus the resource type names used to resolve icons. TAG
         * ends with a colon and a space so log lines read as a prefix.
         */
        private static final String TAG = RemoteNotification.class.getSimpleName() + ": ";
        /**
         * Passed to notify together with the id; a notification is identified by tag and id, so
         * remote ids never collide with local ones, which post under their own tag.
         */
        private static final String NOTIFICATION_TAG = "mrgs.notification.remote";

        /**
         * Read from the top-level string map rather than from aps or params.
         */
        private static final String NOTIFICATION_ID_KEY = "ref";

        private static final String APS_KEY = "aps";

        /**
         * The keys from here to the sound key are looked up in the parsed aps object.
         */
        private static final String APS_TITLE_KEY = "title";
        private static final String APS_MESSAGE_KEY = "alert";

        private static final String APS_CHANNEL_ID_KEY = "channelid";
        private static final String APS_CHANNEL_NAME_KEY = "channelname";
        private static final String APS_CHANNEL_GROUP_ID_KEY = "channelgroupid";
        private static final String APS_CHANNEL_GROUP_NAME_KEY = "channelgroupname";

        private static final String APS_BADGE_KEY = "badge";
        private static final String APS_SOUND_KEY = "sound";

        /**
         * params itself is a top-level entry; the keys below it are looked up inside its parsed
         * JSON.
         */
        private static final String PARAMS_KEY = "params";
        private static final String PARAMS_SMALL_ICON_KEY = "icon";
        private static final String PARAMS_LARGE_ICON_KEY = "largeIcon";

        private static final String PARAMS_VIBRATE_KEY = "vibrate";
        private static final String PARAMS_VISIBILITY_KEY = "visibility";

        private static final String PARAMS_CUSTOM_NOTIFICATION_KEY = "custom_notification";
        private static final String PARAMS_EXPANDABLE_NOTIFICATION_KEY = "expandable_notification";

        private static final String PARAMS_CUSTOM_NOTIFICATION_LAYOUT_KEY = "layout";
        private static final String PARAMS_CUSTOM_NOTIFICATION_IMAGES_KEY = "images";
        private static final String PARAMS_CUSTOM_NOTIFICATION_TEXTS_KEY = "texts";

        /**
         * Resource type names passed to Resources.getIdentifier.
         */
        private static final String TYPE_DRAWABLE = "drawable";
        private static final String TYPE_MIPMAP = "mipmap";

        /**
         * Placeholders a texts entry may hold instead of literal text; withTexts swaps them for
         * the parsed title or message.
         */
        private static final String TITLE_TEMPLATE = "$TITLE$";
        private static final String MESSAGE_TEMPLATE = "$MESSAGE$";

        /**
         * params text as used for the developer payload: the value after removeJsonExtraQuotes
         * when params was present, null when the push had no params.
         */
        @Nullable
        private String developerPayloadJson = null;

        /**
         * The custom_notification object from params: a layout name plus optional images and texts
         * maps. Null means customContentView returns null and the standard template is used.
         */
        @Nullable
        private MRGSMap customNotification = null;

        /**
         * Order matters: the default icons from the notification center are resolved first, so
         * that icon names in params can replace them during analiseData.
         */
        RemoteNotification(@NonNull Context context, @NonNull Map<String, String> dataBundle) {
            super(context);

            // Remote pushes start with lights on; vibration keeps the base default of true unless
            // params supplies a Boolean.
            enableLights = true;
            setUpDefaultsNotificationIcon();

            analiseData(dataBundle);
        }

        /**
         * Copies aps values into the base fields, accepting each by type: the title only as a
         * non-empty String, the badge only as an Integer, and the other values through toString.
         * Absent channel and group fields fall back to the same defaults the base class declares.
         * For example, an aps of {"alert":"Hi"} yields the bundle name as title, message "Hi",
         * channel MRGS_DEFAULT_CHANNEL in group MRGS_DEFAULT_CHANNEL_GROUP, and badge 0.
         */
        private void analiseAps(@NonNull MRGSMap apsDict) {
            Object titleObj = apsDict.valueForKey(APS_TITLE_KEY);
            if (titleObj instanceof String && !"".equals(titleObj)) {
                title = (String) titleObj;
            } else {
                // A missing, empty or non-string title falls back to the application bundle name,
                // which keeps the @NonNull title field filled.
                title = MRGSApplication.getInstance().getApplicationBundleName();
            }

            Object messageObj = apsDict.valueForKey(APS_MESSAGE_KEY);
            // The message may stay null; the builders then pass null as content text.
            message = messageObj != null ? messageObj.toString() : null;

            Object channelidObj = apsDict.valueForKey(APS_CHANNEL_ID_KEY);
            channelId = channelidObj != null ? channelidObj.toString() : "MRGS_DEFAULT_CHANNEL";

            Object channelNameObj = apsDict.valueForKey(APS_CHANNEL_NAME_KEY);
            channelName = channelNameObj != null ? channelNameObj.toString() : "Default";

            Object channelGroupIdObj = apsDict.valueForKey(APS_CHANNEL_GROUP_ID_KEY);
            channelGroupId = channelGroupIdObj != null ? channelGroupIdObj.toString() : "MRGS_DEFAULT_CHANNEL_GROUP";

            Object channelGroupNameObj = apsDict.valueForKey(APS_CHANNEL_GROUP_NAME_KEY);
            channelGroupName = channelGroupNameObj != null ? channelGroupNameObj.toString() : "Default";

            Object badgeObj = apsDict.valueForKey(APS_BADGE_KEY);
            // A badge that did not parse to an Integer is ignored, leaving the base default 0,
            // which the builders treat as no number.
            if (badgeObj instanceof Integer) {
                badge = (Integer) badgeObj;
            }

            Object soundObj = apsDict.valueForKey(APS_SOUND_KEY);
            // A null sound later selects the system default sound in the builders.
            sound = soundObj != null ? soundObj.toString() : null;
        }

        /**
         * Reads ref as the id, aps through analiseAps, then params. params may arrive with extra
         * quotes around the JSON; these are stripped before parsing, and the stripped text is kept
         * as developerPayloadJson for the delegate, the preview and the tap intent.
         */
        private void analiseData(@NonNull Map<String, String> data) {
            notificationId = Integer.parseInt(data.get(NOTIFICATION_ID_KEY));
            analiseAps(MRGSJson.mapWithString(data.get(APS_KEY)));

            String paramsString = data.get(PARAMS_KEY);
            // Assigned before the null check so that a push without params leaves the payload
            // null.
            developerPayloadJson = paramsString;

            if (paramsString != null) {
                paramsString = Utils.removeJsonExtraQuotes(paramsString);
                developerPayloadJson = paramsString;

                // params that still fail to parse give null, which analiseParams treats as no
                // params.
                MRGSMap params = MRGSJson.mapWithString(paramsString);
                analiseParams(params);
            }
        }

        /**
         * Overrides defaults only for keys present with the expected type: icon names as non-empty
         * Strings (looked up among drawables only, whereas the defaults also try mipmap), vibrate
         * as Boolean, visibility as Integer and style as Integer. custom_notification and
         * expandable_notification are taken as nested maps. A non-null expandable_notification
         * later switches createNotification to the expandable builder.
         */
        private void analiseParams(@Nullable MRGSMap stringIdMap) {
            if (stringIdMap == null) {
                return;
            }

            Resources resources = context.getResources();
            Object smallIconObj = stringIdMap.valueForKey(PARAMS_SMALL_ICON_KEY);
            if (smallIconObj instanceof String && !"".equals(smallIconObj)) {
                String iconTag = (String) smallIconObj;
                // getIdentifier returns 0 when no drawable has this name, and that 0 replaces the
                // default icon id.
                smallIcon = resources.getIdentifier(iconTag, TYPE_DRAWABLE, context.getPackageName());
            }

            Object largeIconObj = stringIdMap.valueForKey(PARAMS_LARGE_ICON_KEY);
            if (largeIconObj instanceof String && !"".equals(largeIconObj)) {
                String iconTag = (String) largeIconObj;
                largeIcon = resources.getIdentifier(iconTag, TYPE_DRAWABLE, context.getPackageName());
            }

            Object vibrateObj = stringIdMap.valueForKey(PARAMS_VIBRATE_KEY);
            if (vibrateObj instanceof Boolean) {
                shouldVibrate = (boolean) vibrateObj;
            }

            Object visibilityObj = stringIdMap.valueForKey(PARAMS_VISIBILITY_KEY);
            if (visibilityObj instanceof Integer) {
                visibility = (int) visibilityObj;
            }

            // Direct casts: when present, these entries must be JSON objects.
            customNotification = (MRGSMap) stringIdMap.get(PARAMS_CUSTOM_NOTIFICATION_KEY);
            expandableNotification = (MRGSMap) stringIdMap.get(PARAMS_EXPANDABLE_NOTIFICATION_KEY);

            // Read with BIG_TEXT_STYLE as the second argument; only an Integer result replaces
            // styleNum, which only the expandable builder consults.
            Object style = stringIdMap.get(NOTIFICATION_STYLE, BIG_TEXT_STYLE);
            if (style instanceof Integer) {
                styleNum = (Integer) style;
            }
        }

        /**
         * Resolves the icon names configured in the notification center, trying drawable first and
         * then mipmap, so names of mipmap resources also resolve. A name found in neither leaves
         * the id at 0; the builders then skip setSmallIcon, and the large icon gets no bitmap.
         */
        private void setUpDefaultsNotificationIcon() {
            Resources resources = context.getResources();

            String smallIconName = MRGSNotificationCenter.getInstance().getPushIcon();
            smallIcon = resources.getIdentifier(smallIconName, TYPE_DRAWABLE, context.getPackageName());
            if (smallIcon == 0) {
                smallIcon = resources.getIdentifier(smallIconName, TYPE_MIPMAP, context.getPackageName());
            }

            String largeIconName = MRGSNotificationCenter.getInstance().getPushLargeIcon();
            largeIcon = resources.getIdentifier(largeIconName, TYPE_DRAWABLE, context.getPackageName());
            if (largeIcon == 0) {
                largeIcon = resources.getIdentifier(largeIconName, TYPE_MIPMAP, context.getPackageName());
            }
        }

        /**
         * Applies the images map of custom_notification: each key is a view id name and each value
         * a drawable name, both resolved through ResourcesUtils. A pair where either lookup gives
         * 0 is skipped, so the other entries still apply. For {"icon_view":"promo","nope":"x"},
         * only icon_view is set if nope names no view.
         */
        private void withImages(@NonNull RemoteViews remoteViews, @NonNull MRGSMap customNotification) {
            MRGSMap imagesMap = (MRGSMap) customNotification.get(PARAMS_CUSTOM_NOTIFICATION_IMAGES_KEY);
            if (imagesMap == null) {
                return;
            }

            for (Map.Entry<Object, Object> entry : imagesMap.entrySet()) {
                String viewIdName = (String) entry.getKey();
                String drawableName = (String) entry.getValue();

                int viewId = ResourcesUtils.getViewId(context, viewIdName);
                int resourceDrawableId = ResourcesUtils.getDrawableId(context, drawableName);

                if (viewId == 0 || resourceDrawableId == 0) {
                    continue;
                }

                remoteViews.setImageViewResource(viewId, resourceDrawableId);
            }
        }

        /**
         * Same walk over the texts map; each value is a placeholder or literal text. For
         * {"tv_head":"$TITLE$","tv_foot":"Tap to play"}, the first view gets the parsed title and
         * the second the literal string. Entries whose view name does not resolve are skipped.
         */
        private void withTexts(@NonNull RemoteViews remoteViews, @NonNull MRGSMap customNotification) {
            MRGSMap textsMap = (MRGSMap) customNotification.get(PARAMS_CUSTOM_NOTIFICATION_TEXTS_KEY);
            if (textsMap == null) {
                return;
            }

            for (Map.Entry<Object, Object> entry : textsMap.entrySet()) {
                String viewIdName = (String) entry.getKey();
                String textOrTemplate = (String) entry.getValue();

                int viewId = ResourcesUtils.getViewId(context, viewIdName);
                if (viewId == 0) {
                    continue;
                }

                if (textOrTemplate.equals(TITLE_TEMPLATE)) {
                    remoteViews.setTextViewText(viewId, title);
                } else if (textOrTemplate.equals(MESSAGE_TEMPLATE)) {
                    remoteViews.setTextViewText(viewId, message);
                } else {
                    remoteViews.setTextViewText(viewId, textOrTemplate);
                }
            }
        }

        /**
         * Hands the push to the registered push delegate with isLocal false. show() calls this
         * before any display decision, so the delegate hears about pushes even when they are not
         * posted. The payload is reparsed from developerPayloadJson, retrying after quote
         * stripping; with no params, the delegate gets an empty map.
         */
        @Override
        protected void callDelegate() {
            MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate = MRGSPushNotificationHandler.getDelegate();
            if (delegate != null) {
                MRGSLog.d(TAG + " has delegate");

                MRGSMap developerPayload = new MRGSMap();
                String developerPayloadJson = this.developerPayloadJson;
                if (developerPayloadJson != null) {
                    try {
                        developerPayload = MRGSJson.mapWithString(developerPayloadJson);
                        if (developerPayload == null) {
                            developerPayload = MRGSJson.mapWithString(Utils.removeJsonExtraQuotes(this.developerPayloadJson));
                        }

                        MRGSLog.d(developerPayload.asJsonString());
                    } catch (Exception e) {
                        MRGSLog.d(TAG + " can not decode developerPayload");
                    }
                }

                delegate.receivedNotification(notificationId, title, message, developerPayload, false);
            } else {
                MRGSLog.d(TAG + " delegate is null");
            }
        }

        /**
         * Tap action opening MRGSGNotificationClickHandlerActivity with the title, message, id and
         * payload JSON as extras. SINGLE_TOP with CLEAR_TOP brings an existing instance forward
         * through onNewIntent rather than stacking another. The request code is the notification
         * id, so with FLAG_UPDATE_CURRENT a later push with the same id reuses the PendingIntent
         * and refreshes its extras. FLAG_IMMUTABLE states the mutability that newer Android
         * versions require to be explicit.
         */
        @NonNull
        @Override
        protected PendingIntent contentIntent() {
            Intent pushClickHandlerIntent = new Intent(context, MRGSGNotificationClickHandlerActivity.class);
            pushClickHandlerIntent.putExtra(MRGS_NOTIFICATION_TITLE_KEY, title);
            pushClickHandlerIntent.putExtra(MRGS_NOTIFICATION_MESSAGE_KEY, message);
            pushClickHandlerIntent.putExtra(MRGS_NOTIFICATION_ID_KEY, notificationId);

            if (developerPayloadJson != null) {
                pushClickHandlerIntent.putExtra(MRGS_NOTIFICATION_DEVELOPER_PAYLOAD_KEY, developerPayloadJson);
            }

            pushClickHandlerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            return PendingIntent.getActivity(context, notificationId, pushClickHandlerIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        /**
         * Snapshot handed to the should-show listener in canShowNotification. Icon ids are turned
         * back into resource entry names, and the payload is reparsed the same way as in
         * callDelegate; without params it is left unset.
         */
        @NonNull
        @Override
        protected MRGSPushNotification createPushNotificationPreview() {
            MRGSPushNotification preview = MRGSPushNotification.create(message, notificationId, new Date());
            preview.setTitle(title);
            preview.setIcon(ResourcesUtils.getResourceEntryName(context, smallIcon));
            preview.setLargeIcon(ResourcesUtils.getResourceEntryName(context, largeIcon));
            preview.setChannelId(channelId);
            preview.setChannelName(channelName);
            preview.setChannelGroupId(channelGroupId);
            preview.setChannelGroupName(channelGroupName);
            preview.setBadgeNumber(badge);
            preview.setSound(sound);
            preview.setVisibility(visibility);

            if (developerPayloadJson != null) {
                MRGSMap developerPayload = MRGSJson.mapWithString(developerPayloadJson);
                if (developerPayload == null) {
                    developerPayload = MRGSJson.mapWithString(Utils.removeJsonExtraQuotes(developerPayloadJson));
                }
                preview.setDeveloperPayload(developerPayload);
            }

            return preview;
        }

        /**
         * Custom layout from custom_notification. Returns null when there is none or the layout
         * name does not resolve; createNotificationBuilder then keeps the standard template.
         */
        @Nullable
        @Override
        protected RemoteViews customContentView() {
            if (context == null) {
                return null;
            }

            if (customNotification == null) {
                return null;
            }

            String layoutName = (String) customNotification.get(PARAMS_CUSTOM_NOTIFICATION_LAYOUT_KEY);
            int layoutId = ResourcesUtils.getLayoutId(context, layoutName);
            if (layoutId == 0) {
                return null;
            }

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
            withImages(remoteViews, customNotification);
            withTexts(remoteViews, customNotification);
            return remoteViews;
        }

        /**
         * Steps run in this order: the delegate first, then the display decision, then the
         * Utils.isPostNotificationsGranted check. Next, the channel group is created before the
         * channel, since the channel names the group. Last, the notification posts under the
         * remote tag and the ref id, so a later push with the same ref replaces the earlier one.
         */
        @Override
        public void show() {
            callDelegate();

            if (!canShowNotification(true)) {
                MRGSLog.d(TAG + " App is active. Server push will not be shown.");
                return;
            }

            if (!Utils.isPostNotificationsGranted(context)) {
                MRGSLog.d(TAG + " Skip showing notification, cause notification permission is not granted.");
                return;
            }

            createChannelGroupIfNeeded();

            createChannelIfNeeded();

            NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
            managerCompat.notify(NOTIFICATION_TAG, notificationId, createNotification());
        }
    }

    /**
     * Class that process local notification
     */
    private static class LocalNotification extends MRGSNotification {
        /**
         * Local notification rebuilt from the Intent extras stored when it was scheduled. Beyond
         * the base fields it tracks a group id, group summary texts, an optional group counter
         * view, and the developer payload as both JSON text and a parsed map.
         */
        private static final String TAG = LocalNotification.class.getSimpleName();

        private static final String NOTIFICATION_TAG = "mrgs.notification.local";

        /**
         * Extra added to the tap intent so the click handler can tell local taps apart; the remote
         * tap intent never sets it.
         */
        private static final String MRGS_NOTIFICATION_IS_LOCAL = "MRGSNotificationIsLocal";

        /**
         * Extra carrying the group id to MRGSDeleteNotificationReceiver.
         */
        private static final String EXTRA_GROUP_ID = "group_id";

        /**
         * Offset added to the notification id for the tap PendingIntent request code. For example,
         * local id 7 uses 1007, while a remote push with ref 7 uses 7.
         */
        private static final int REQUEST_CODE_BASE = 1000;

        @NonNull
        private final Intent data;

        /**
         * Stays 0 when the scheduler set no group id; the value is passed as is to
         * MRGSPushNotificationGrouping and used as the delete intent's request code.
         */
        private int notificationGroupId = 0;

        /**
         * View id of a text view in the custom layout that shows the group size. When nonzero,
         * createGroupNotification reuses the ordinary notification instead of building an inbox
         * summary.
         */
        @IdRes
        private int customGroupCounterId = 0;

        @Nullable
        private String groupTitle;

        @Nullable
        private String groupMessage;

        @Nullable
        private String developerPayloadJson;

        /**
         * Never null after analiseData: an empty map stands in for a missing or unparsable JSON
         * payload.
         */
        @NonNull
        private MRGSMap developerPayload;

        /**
         * Local notifications start with lights and vibration off, and analiseData reads neither
         * from the extras.
         */
        private LocalNotification(@NonNull Context context, @NonNull Intent data) {
            super(context);
            this.data = data;
            enableLights = false;
            shouldVibrate = false;

            analiseData();
        }

        /**
         * Missing extras leave the base defaults: id 0, group 0, default channel fields,
         * DEFAULT_VISIBILITY and badge 0. Icons and the group counter accept two formats: a newer
         * name extra resolved to a resource id, or an older extra holding the id directly. The
         * newer key wins whenever it is present, even with an empty value, in which case the id
         * stays 0.
         */
        private void analiseData() {
            notificationId = data.getIntExtra(MRGS_NOTIFICATION_ID_KEY, 0);
            notificationGroupId = data.getIntExtra(MRGS_NOTIFICATION_GROUP_ID_KEY, 0);

            title = data.getStringExtra(MRGS_NOTIFICATION_TITLE_KEY);
            message = data.getStringExtra(MRGS_NOTIFICATION_MESSAGE_KEY);

            String dataChannelId = data.getStringExtra(MRGS_NOTIFICATION_CHANNEL_ID_KEY);
            // Channel values replace the base defaults only when the extra exists, which keeps the
            // @NonNull channel fields filled.
            if (dataChannelId != null) {
                channelId = dataChannelId;
            }

            String dataChannelName = data.getStringExtra(MRGS_NOTIFICATION_CHANNEL_NAME_KEY);
            if (dataChannelName != null) {
                channelName = dataChannelName;
            }

            String dataChannelGroupId = data.getStringExtra(MRGS_NOTIFICATION_CHANNEL_GROUP_ID_KEY);
            if (dataChannelGroupId != null) {
                channelGroupId = dataChannelGroupId;
            }

            String dataChannelGroupName = data.getStringExtra(MRGS_NOTIFICATION_CHANNEL_GROUP_NAME_KEY);
            if (dataChannelGroupName != null) {
                channelGroupName = dataChannelGroupName;
            }

            visibility = data.getIntExtra(MRGS_NOTIFICATION_CHANNEL_VISIBILITY_KEY, DEFAULT_VISIBILITY);

            if (data.hasExtra(MRGS_NOTIFICATION_ICON_SMALL_KEY)) {
                String drawableName = data.getStringExtra(MRGS_NOTIFICATION_ICON_SMALL_KEY);
                if (MRGSStringUtils.isNotEmpty(drawableName)) {
                    smallIcon = ResourcesUtils.getDrawableOrMipmapId(context, drawableName);
                }
            } else {
                smallIcon = data.getIntExtra(MRGS_OLD_NOTIFICATION_SMALL_ICON_KEY, 0);
            }

            if (data.hasExtra(MRGS_NOTIFICATION_ICON_LARGE_KEY)) {
                String drawableName = data.getStringExtra(MRGS_NOTIFICATION_ICON_LARGE_KEY);
                if (MRGSStringUtils.isNotEmpty(drawableName)) {
                    largeIcon = ResourcesUtils.getDrawableOrMipmapId(context, drawableName);
                }
            } else {
                largeIcon = data.getIntExtra(MRGS_OLD_NOTIFICATION_LARGE_ICON_KEY, 0);
            }

            sound = data.getStringExtra(MRGS_NOTIFICATION_SOUND_KEY);

            groupTitle = data.getStringExtra(MRGS_NOTIFICATION_GROUP_TITLE_KEY);
            groupMessage = data.getStringExtra(MRGS_NOTIFICATION_GROUP_MESSAGE_KEY);

            badge = data.getIntExtra(MRGS_NOTIFICATION_BADGE_KEY, 0);

            if (data.hasExtra(MRGS_NOTIFICATION_CUSTOM_GROUP_COUNTER_ID_KEY)) {
                String counterName = data.getStringExtra(MRGS_NOTIFICATION_CUSTOM_GROUP_COUNTER_ID_KEY);
                if (MRGSStringUtils.isNotEmpty(counterName)) {
                    customGroupCounterId = ResourcesUtils.getViewId(context, counterName);
                }
            } else {
                customGroupCounterId = data.getIntExtra(MRGS_OLD_NOTIFICATION_CUSTOM_GROUP_COUNTER_ID_KEY, 0);
            }

            // Payload parsing mirrors the remote path: the raw JSON first, then again with extra
            // quotes stripped.
            developerPayloadJson = data.getStringExtra(MRGS_NOTIFICATION_DEVELOPER_PAYLOAD_KEY);

            MRGSMap developerPayload = null;
            if (developerPayloadJson != null) {
                developerPayload = MRGSJson.mapWithString(developerPayloadJson);
                if (developerPayload == null) {
                    developerPayload = MRGSJson.mapWithString(Utils.removeJsonExtraQuotes(developerPayloadJson));
                }
            }

            this.developerPayload = developerPayload != null ? developerPayload : new MRGSMap();
        }

        /**
         * Builds the group summary. With a custom counter view, the ordinary notification is
         * reused, and withCountsByIds writes the count into its custom layout. Otherwise an inbox
         * style titled with groupTitle and groupMessage lists at most 5 stored group messages and
         * folds the rest into a summary line. For example, 8 messages give 5 lines and "+3 more",
         * while 5 messages give 5 lines and no summary.
         */
        private Notification createGroupNotification() {
            if (customGroupCounterId != 0) {
                return createNotification();
            }

            NotificationCompat.Builder groupNotificationBuilder = createNotificationBuilder(groupTitle, groupMessage);

            NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle(groupNotificationBuilder);
            // Called from show() after grouping.add, so the list already includes this
            // notification's message.
            List<String> groupMessages = MRGSPushNotificationGrouping.instance(context).getGroupMessages(notificationGroupId);
            int maxSize = 5;
            int counter = 0;
            int index = 0;
            for (String message : groupMessages) {
                if (index < maxSize) {
                    inbox.addLine(message);
                } else {
                    counter++;
                }
                index++;
            }

            if (counter > 0) {
                inbox.setSummaryText("+" + counter + " more");
            }

            Notification notification = inbox.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            return notification;
        }

        /**
         * Older format: the layout, the view ids and the resource ids travel as raw integers.
         * Images and texts are applied first, then the group counter.
         */
        @Deprecated
        @Nullable
        private RemoteViews customContentViewByIds() {
            int customViewId = data.getIntExtra(MRGS_OLD_NOTIFICATION_CUSTOM_VIEW_ID_KEY, 0);
            if (customViewId != 0) {
                RemoteViews customView = new RemoteViews(context.getPackageName(), customViewId);
                withImagesByIds(customView);
                withTextsByIds(customView);
                withCountsByIds(customView);
                return customView;
            }
            return null;
        }

        /**
         * Newer format, in which every reference is a resource name resolved at display time. The
         * order sets precedence for a view named in both text maps: withTextsByNames sets a string
         * resource, then withStringsByNames overwrites it with literal text. The counter is
         * applied last.
         */
        @Nullable
        private RemoteViews customContentViewByNames() {
            String layoutName = data.getStringExtra(MRGS_NOTIFICATION_CUSTOM_VIEW_ID_KEY);
            if (MRGSStringUtils.isEmpty(layoutName)) {
                return null;
            }

            int layoutId = ResourcesUtils.getLayoutId(context, layoutName);
            if (layoutId == 0) {
                return null;
            }

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
            withImagesByNames(remoteViews);
            withTextsByNames(remoteViews);
            withStringsByNames(remoteViews);
            withCountsByIds(remoteViews);
            return remoteViews;
        }

        /**
         * Broadcast sent when the user dismisses the notification, carrying the group id for the
         * receiver. The group id is also the request code, and FLAG_CANCEL_CURRENT cancels any
         * earlier PendingIntent with that request code before creating this one.
         */
        private PendingIntent deleteIntent() {
            Intent deleteIntent = new Intent(context, MRGSDeleteNotificationReceiver.class);
            deleteIntent.setAction("games.my.mrgs.intent.action.DELETE_NOTIFICATION");
            deleteIntent.putExtra(EXTRA_GROUP_ID, notificationGroupId);
            return PendingIntent.getBroadcast(context, notificationGroupId, deleteIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        /**
         * Shows the group size only when there are at least two messages. For example, 3 messages
         * set the counter text to "3" and make it visible, while a single message hides the view
         * with GONE. Without a counter view id, nothing changes.
         */
        private void withCountsByIds(@NonNull RemoteViews view) {
            if (customGroupCounterId != 0) {
                List<String> messages = MRGSPushNotificationGrouping.instance(context).getGroupMessages(notificationGroupId);
                if (messages.size() > 1) {
                    view.setTextViewText(customGroupCounterId, String.valueOf(messages.size()));
                    view.setViewVisibility(customGroupCounterId, View.VISIBLE);
                } else {
                    view.setViewVisibility(customGroupCounterId, View.GONE);
                }
            }
        }

        /**
         * Old image map: keys are view ids written as decimal strings and parsed with
         * Integer.parseInt. Values are drawable ids, which must come out of the JSON as Integer
         * for the cast to succeed.
         */
        @Deprecated
        private void withImagesByIds(@NonNull RemoteViews view) {
            String json = data.getStringExtra(MRGS_OLD_NOTIFICATION_CUSTOM_IMAGE_KEY);
            if (!TextUtils.isEmpty(json)) {
                MRGSMap map = MRGSJson.mapWithString(json);
                for (Map.Entry<Object, Object> entry : map.entrySet()) {
                    String viewId = (String) entry.getKey();
                    int imageResId = (int) entry.getValue();
                    view.setImageViewResource(Integer.parseInt(viewId), imageResId);
                }
            }
        }

        /**
         * Name map from view id name to drawable name; when either lookup returns 0, only that
         * entry is skipped.
         */
        private void withImagesByNames(@NonNull RemoteViews view) {
            String json = data.getStringExtra(MRGS_NOTIFICATION_CUSTOM_IMAGE_KEY);
            if (MRGSStringUtils.isEmpty(json)) {
                return;
            }

            AbstractMap map = MRGSJson.mapWithString(json);
            if (map == null || map.isEmpty()) {
                return;
            }

            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String viewIdName = (String) entry.getKey();
                int viewId = ResourcesUtils.getViewId(context, viewIdName);
                if (viewId == 0) {
                    continue;
                }

                String imageName = (String) entry.getValue();
                int drawableId = ResourcesUtils.getDrawableId(context, imageName);
                if (drawableId == 0) {
                    continue;
                }

                view.setImageViewResource(viewId, drawableId);
            }
        }

        /**
         * Name map from view id name to literal text, shown as given.
         */
        private void withStringsByNames(@NonNull RemoteViews view) {
            String json = data.getStringExtra(MRGS_NOTIFICATION_CUSTOM_TEXT_STRINGS_KEY);
            if (MRGSStringUtils.isEmpty(json)) {
                return;
            }

            AbstractMap map = MRGSJson.mapWithString(json);
            if (map == null || map.isEmpty()) {
                return;
            }

            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String viewIdName = (String) entry.getKey();
                int viewId = ResourcesUtils.getViewId(context, viewIdName);
                if (viewId == 0) {
                    return;
                }

                String string = (String) entry.getValue();
                view.setTextViewText(viewId, string);
            }
        }

        /**
         * Two old passes over numeric view ids. In the first, values are string resource ids
         * resolved through Resources.getString; in the second, values are literal strings. A view
         * listed in both passes ends up with the literal text.
         */
        @Deprecated
        private void withTextsByIds(@NonNull RemoteViews view) {
            String json = data.getStringExtra(MRGS_OLD_NOTIFICATION_CUSTOM_TEXT_KEY);
            if (!TextUtils.isEmpty(json)) {
                MRGSMap map = MRGSJson.mapWithString(json);
                for (Map.Entry<Object, Object> entry : map.entrySet()) {
                    String viewId = (String) entry.getKey();
                    int stringResId = (int) entry.getValue();
                    String text = context.getResources().getString(stringResId);
                    view.setTextViewText(Integer.parseInt(viewId), text);
                }
            }

            json = data.getStringExtra(MRGS_OLD_NOTIFICATION_CUSTOM_TEXT_STRINGS_KEY);
            if (!TextUtils.isEmpty(json)) {
                MRGSMap map = MRGSJson.mapWithString(json);
                for (Map.Entry<Object, Object> entry : map.entrySet()) {
                    String viewId = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    view.setTextViewText(Integer.parseInt(viewId), value);
                }
            }
        }

        /**
         * Name map from view id name to string resource name. Both are resolved at display time,
         * and getString returns the text for the current configuration.
         */
        private void withTextsByNames(@NonNull RemoteViews view) {
            String json = data.getStringExtra(MRGS_NOTIFICATION_CUSTOM_TEXT_KEY);
            if (MRGSStringUtils.isEmpty(json)) {
                return;
            }

            AbstractMap map = MRGSJson.mapWithString(json);
            if (map == null || map.isEmpty()) {
                return;
            }

            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String viewIdName = (String) entry.getKey();
                int viewId = ResourcesUtils.getViewId(context, viewIdName);
                if (viewId == 0) {
                    return;
                }

                String stringIdName = (String) entry.getValue();
                int stringResId = ResourcesUtils.getStringId(context, stringIdName);
                if (stringResId == 0) {
                    return;
                }

                view.setTextViewText(viewId, context.getString(stringResId));
            }
        }

        /**
         * Reports to the center's local delegate with isLocal true and the parsed payload, which
         * is never null here. Without a delegate, nothing is reported.
         */
        @Override
        protected void callDelegate() {
            MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate = MRGSNotificationCenter.getInstance().getLocalDelegate();
            if (delegate != null) {
                delegate.receivedNotification(notificationId, title, message, developerPayload, true);
            }
        }

        /**
         * Same as the remote tap intent, plus the group id and the local marker; the request code
         * is offset by REQUEST_CODE_BASE so it stays apart from remote request codes for small
         * ids.
         */
        @NonNull
        @Override
        protected PendingIntent contentIntent() {
            Intent pushClickHandlerIntent = new Intent(context, MRGSGNotificationClickHandlerActivity.class);
            pushClickHandlerIntent.putExtra(MRGS_NOTIFICATION_TITLE_KEY, title);
            pushClickHandlerIntent.putExtra(MRGS_NOTIFICATION_MESSAGE_KEY, message);
            pushClickHandlerIntent.putExtra(MRGS_NOTIFICATION_ID_KEY, notificationId);
            pushClickHandlerIntent.putExtra(MRGS_NOTIFICATION_GROUP_ID_KEY, notificationGroupId);
            pushClickHandlerIntent.putExtra(MRGS_NOTIFICATION_IS_LOCAL, true);

            if (developerPayloadJson != null) {
                pushClickHandlerIntent.putExtra(MRGS_NOTIFICATION_DEVELOPER_PAYLOAD_KEY, developerPayloadJson);
            }

            pushClickHandlerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            return PendingIntent.getActivity(context, notificationId + REQUEST_CODE_BASE, pushClickHandlerIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        /**
         * Same snapshot as the remote preview, but it passes the payload map already parsed in
         * analiseData.
         */
        @NonNull
        @Override
        protected MRGSPushNotification createPushNotificationPreview() {
            MRGSPushNotification pushNotification = MRGSPushNotification.create(message, notificationId, new Date());
            pushNotification.setTitle(title);
            pushNotification.setIcon(ResourcesUtils.getResourceEntryName(context, smallIcon));
            pushNotification.setLargeIcon(ResourcesUtils.getResourceEntryName(context, largeIcon));
            pushNotification.setChannelId(channelId);
            pushNotification.setChannelName(channelName);
            pushNotification.setChannelGroupId(channelGroupId);
            pushNotification.setChannelGroupName(channelGroupName);
            pushNotification.setBadgeNumber(badge);
            pushNotification.setSound(sound);
            pushNotification.setVisibility(visibility);
            pushNotification.setDeveloperPayload(developerPayload);
            return pushNotification;
        }

        /**
         * The name-based layout extra takes precedence; the old id-based extra is consulted only
         * when the new key is absent. A present but empty name extra therefore yields null even if
         * an old id extra exists.
         */
        @Nullable
        @Override
        protected RemoteViews customContentView() {
            RemoteViews customContentView;
            if (data.hasExtra(MRGS_NOTIFICATION_CUSTOM_VIEW_ID_KEY)) {
                customContentView = customContentViewByNames();
            } else if (data.hasExtra(MRGS_OLD_NOTIFICATION_CUSTOM_VIEW_ID_KEY)) {
                customContentView = customContentViewByIds();
            } else {
                customContentView = null;
            }
            return customContentView;
        }

        /**
         * Proceeds only if the notification center still holds a record for this id, and the
         * finally block removes that record however the try ends. The delegate always hears about
         * the notification first. When showing, the message is added to its group: a visible group
         * posts one summary under the group's notification id, replacing the previous summary, and
         * otherwise the notification posts under its own id. Exceptions are logged and rethrown
         * after the record is removed.
         */
        @Override
        public void show() {
            if (MRGSNotificationCenter.getInstance().getLocalPush(notificationId) == null) {
                return;
            }

            try {
                callDelegate();

                if (canShowNotification(false)) {
                    createChannelGroupIfNeeded();

                    createChannelIfNeeded();

                    MRGSPushNotificationGrouping grouping = MRGSPushNotificationGrouping.instance(context);
                    // Must come before isGroupVisible and createGroupNotification, which both read
                    // the group state this call updates.
                    grouping.add(notificationGroupId, notificationId, developerPayload, message);

                    if (grouping.isGroupVisible(notificationGroupId)) {
                        int groupNotificationId = grouping.getNotificationId(notificationGroupId);
                        Notification notification = createGroupNotification();
                        // Both branches attach the delete intent, so dismissing either a summary
                        // or a single notification informs the receiver of the group id.
                        notification.deleteIntent = deleteIntent();
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(NOTIFICATION_TAG, groupNotificationId, notification);
                    } else {
                        Notification notification = createNotification();
                        notification.deleteIntent = deleteIntent();
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(NOTIFICATION_TAG, notificationId, notification);
                    }

                    // Recorded only when a notification was actually posted; a declined display
                    // skips it.
                    MRGSMetrics.addMetric(-6, 1, 0, notificationId);
                    MRGSLog.d(TAG + " showNotification");
                } else {
                    MRGSLog.d(TAG + " App is active. Local push will not be shown.");
                }
            } catch (Exception e){
                MRGSLog.error(e);
                throw e;
            } finally {
                // Runs on every exit from the try block, including a declined display and a thrown
                // exception.
                MRGSNotificationCenter.getInstance().removeLocalPush(notificationId);
            }
        }
    }

    /**
     * Abstract class for notifications
     */
    public abstract static class MRGSNotification {

        /**
         * Shared state and building logic for both kinds. Subclasses fill the protected fields
         * while parsing and implement the five abstract hooks; the final helpers here decide
         * whether to show, ensure the channel group and channel exist, and turn the fields into a
         * Notification. The string constants are Intent extra keys for local notifications, with
         * older id-based keys kept alongside newer name-based ones, plus the JSON keys of the
         * expandable layout.
         */
        static final String MRGS_NOTIFICATION_ID_KEY = "MRGSNotificationId";
        static final String MRGS_NOTIFICATION_TITLE_KEY = "MRGSNotificationTitle";
        static final String MRGS_NOTIFICATION_MESSAGE_KEY = "MRGSNotificationMessage";

        static final String MRGS_NOTIFICATION_CHANNEL_ID_KEY = "MRGSLargeNotificationChannelId";
        static final String MRGS_NOTIFICATION_CHANNEL_NAME_KEY = "MRGSLargeNotificationChannelName";
        static final String MRGS_NOTIFICATION_CHANNEL_GROUP_ID_KEY = "MRGSLargeNotificationChannelGroupId";
        static final String MRGS_NOTIFICATION_CHANNEL_GROUP_NAME_KEY = "MRGSLargeNotificationChannelGroupName";
        static final String MRGS_NOTIFICATION_CHANNEL_VISIBILITY_KEY = "MRGSLargeNotificationChannelVisibility";

        @Deprecated
        protected static final String MRGS_OLD_NOTIFICATION_SMALL_ICON_KEY = "MRGSNotificationIcon";

        @Deprecated
        protected static final String MRGS_OLD_NOTIFICATION_LARGE_ICON_KEY = "MRGSLargeNotificationIcon";

        static final String MRGS_NOTIFICATION_ICON_SMALL_KEY = "mrgs.notification.icon_small";
        static final String MRGS_NOTIFICATION_ICON_LARGE_KEY = "mrgs.notification.icon_large";

        static final String MRGS_NOTIFICATION_SOUND_KEY = "MRGSNotificationSound";
        static final String MRGS_NOTIFICATION_GROUP_TITLE_KEY = "MRGSNotificationGroupTitle";
        static final String MRGS_NOTIFICATION_GROUP_MESSAGE_KEY = "MRGSNotificationGroupMessage";
        static final String MRGS_NOTIFICATION_GROUP_ID_KEY = "MRGSNotificationGroupId";
        static final String MRGS_NOTIFICATION_BADGE_KEY = "MRGSNotificationBadgeNumber";

        static final String MRGS_NOTIFICATION_DEVELOPER_PAYLOAD_KEY = "MRGSNotificationDeveloperPayload";

        @Deprecated
        protected static final String MRGS_OLD_NOTIFICATION_CUSTOM_IMAGE_KEY = "MRGSNotificationCustomImage";

        @Deprecated
        protected static final String MRGS_OLD_NOTIFICATION_CUSTOM_TEXT_KEY = "MRGSNotificationCustomText";

        @Deprecated
        protected static final String MRGS_OLD_NOTIFICATION_CUSTOM_TEXT_STRINGS_KEY = "MRGSNotificationCustomTextStrings";

        @Deprecated
        protected static final String MRGS_OLD_NOTIFICATION_CUSTOM_VIEW_ID_KEY = "MRGSNotificationCustomViewId";

        @Deprecated
        protected static final String MRGS_OLD_NOTIFICATION_CUSTOM_GROUP_COUNTER_ID_KEY = "MRGSNotificationCustomGroupCounterId";

        static final String MRGS_NOTIFICATION_CUSTOM_IMAGE_KEY = "mrgs.notification.custom.image";
        static final String MRGS_NOTIFICATION_CUSTOM_TEXT_KEY = "mrgs.notification.custom.text";
        static final String MRGS_NOTIFICATION_CUSTOM_TEXT_STRINGS_KEY = "mrgs.notification.custom.text_strings";
        static final String MRGS_NOTIFICATION_CUSTOM_VIEW_ID_KEY = "mrgs.notification.custom.view_id";
        static final String MRGS_NOTIFICATION_CUSTOM_GROUP_COUNTER_ID_KEY = "mrgs.notification.custom.group_counter_id";

        private static final String TAG = MRGSNotification.class.getSimpleName();

        /**
         * Keys inside expandable_notification: optional collapsed and expanded objects, each
         * holding message, layout, images, title_view and text_view, plus a top-level big_picture
         * drawable name. The style itself comes from params.
         */
        protected static final String NOTIFICATION_LAYOUT = "layout";

        protected static final String NOTIFICATION_CUSTOM_IMAGES_KEY = "images";
        protected static final String NOTIFICATION_CUSTOM_TEXT_VIEW_KEY = "text_view";
        protected static final String NOTIFICATION_CUSTOM_TITLE_VIEW_KEY = "title_view";

        protected static final String NOTIFICATION_COLLAPSED_DATA = "collapsed";
        protected static final String NOTIFICATION_EXPANDED_DATA = "expanded";

        protected static final String NOTIFICATION_MESSAGE = "message";
        protected static final String NOTIFICATION_STYLE = "style";
        protected static final String NOTIFICATION_BIG_PICTURE = "big_picture";

        /**
         * Values accepted for styleNum; any other number falls back to big text in
         * getNotificationStyle.
         */
        protected static final int BIG_TEXT_STYLE = 1;
        protected static final int BIG_PICTURE_STYLE = 2;
        protected static final int DECORATED_CUSTOM_VIEW_STYLE = 3;

        /**
         * Sentinel meaning no visibility was supplied; setVisibility then leaves the builder's own
         * default in place.
         */
        protected static final int DEFAULT_VISIBILITY = -1000;

        @NonNull
        protected String title;

        @Nullable
        protected String message;

        /**
         * Used for resources, the package name, PendingIntents and the notification service.
         */
        protected Context context;

        @NonNull
        protected String channelId = "MRGS_DEFAULT_CHANNEL";

        @NonNull
        protected String channelName = "Default";

        @NonNull
        protected String channelGroupId = "MRGS_DEFAULT_CHANNEL_GROUP";

        @NonNull
        protected String channelGroupName = "Default";

        protected int badge = 0;

        @Nullable
        protected String sound = null;

        /**
         * Both flags take effect only when a channel is created; shouldVibrate also adds
         * DEFAULT_VIBRATE to the builder defaults.
         */
        protected boolean enableLights = true;
        protected boolean shouldVibrate = true;

        protected int visibility = DEFAULT_VISIBILITY;

        /**
         * Drawable or mipmap resource ids; 0 means unresolved and is skipped by the builders.
         */
        @IdRes
        protected int smallIcon = 0;

        @IdRes
        protected int largeIcon = 0;

        /**
         * When non-null, createNotification uses the expandable builder; only remote params set
         * it.
         */
        @Nullable
        protected MRGSMap expandableNotification = null;

        protected int styleNum = BIG_TEXT_STYLE;

        /**
         * Used as the id passed to notify and, for remote pushes, as the tap request code.
         */
        protected int notificationId;

        /**
         * Private, so only classes nested in NotificationHelper can extend it.
         */
        private MRGSNotification(@NonNull Context context) {
            this.context = context;
        }

        /**
         * Entry point after construction; each subclass decides the order of delegate call,
         * display check and posting.
         */
        public abstract void show() throws Exception;

        protected abstract void callDelegate();

        @NonNull
        protected abstract PendingIntent contentIntent();

        @NonNull
        protected abstract MRGSPushNotification createPushNotificationPreview();

        @Nullable
        protected abstract RemoteViews customContentView();

        public int getNotificationId() {
            return notificationId;
        }

        /**
         * A listener registered in the notification center has the final say; it receives a
         * freshly built preview and the remote flag. Without a listener, notifications are shown
         * only while MRGService reports the app as not active.
         */
        protected final boolean canShowNotification(boolean isRemoteNotification) {
            MRGSPushNotificationHandler.OnShouldShowNotificationListener onShouldShowListener = MRGSNotificationCenter.getInstance().getOnShouldShowListener();
            if (onShouldShowListener != null) {
                return onShouldShowListener.onShouldShowNotification(createPushNotificationPreview(), isRemoteNotification);
            } else {
                return !MRGService.getInstance().isAppActive();
            }
        }

        /**
         * Checks by id only, so an existing group keeps its original name even if channelGroupName
         * differs.
         */
        protected final void createChannelGroupIfNeeded() {
            MRGSNotificationCenter notificationCenter = MRGSNotificationCenter.getInstance();
            if (!notificationCenter.isNotificationGroupExists(context, channelGroupId)) {
                MRGSNotificationChannelGroup group = new MRGSNotificationChannelGroup(channelGroupId, channelGroupName);
                notificationCenter.createNotificationChannelGroup(context, group);
                MRGSLog.d(TAG + " notification group created: " + channelGroupId);
            } else {
                MRGSLog.d(TAG + " notification group exists: " + channelGroupId);
            }
        }

        /**
         * An existing channel is left untouched, so the lights, vibration and sound of a known
         * channelId come from whichever notification created it. setSound is skipped when sound is
         * null or empty.
         */
        protected final void createChannelIfNeeded() {
            MRGSNotificationCenter notificationCenter = MRGSNotificationCenter.getInstance();
            if (!notificationCenter.isNotificationChannelExists(context, channelId)) {
                MRGSNotificationChannel channel = new MRGSNotificationChannel(channelId, channelName);
                channel.setGroup(channelGroupId);
                channel.enableLights(enableLights);
                channel.enableVibration(shouldVibrate);

                if (!MRGSStringUtils.isEmpty(sound)) {
                    channel.setSound(sound);
                }

                notificationCenter.createNotificationChannel(context, channel);
                MRGSLog.d(TAG + " notification channel created: " + channelId);
            } else {
                MRGSLog.d(TAG + " notification channel exists: " + channelId);
            }
        }

        /**
         * Works like createNotificationBuilder but is driven by the expandable map. The collapsed
         * and expanded sections may each supply a custom layout and replace the message text, and
         * the style comes from styleNum with an optional big_picture. It does not call
         * customContentView or setPublicVersion.
         */
        @NonNull
        protected final NotificationCompat.Builder createExpandableNotificationBuilder(@NonNull String title, @Nullable String message, @NonNull MRGSMap notificationMode) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder
                    .setContentTitle(title)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent())
                    .setAutoCancel(true);

            if (smallIcon != 0) {
                builder.setSmallIcon(smallIcon);
            }

            Bitmap bitmapLargeIcon = BitmapFactory.decodeResource(context.getResources(), largeIcon);
            if (bitmapLargeIcon != null) {
                builder.setLargeIcon(bitmapLargeIcon);
            }

            // Only a positive badge sets the notification number; 0 leaves it unset.
            if (badge > 0) {
                builder.setNumber(badge);
            }

            int defaults = 0;

            if (shouldVibrate) {
                defaults |= NotificationCompat.DEFAULT_VIBRATE;
            }

            setVisibility(builder, visibility);

            if (sound == null || sound.equals("default")) {
                defaults |= NotificationCompat.DEFAULT_SOUND;
            } else {
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound));
            }

            builder.setDefaults(defaults);

            MRGSMap collapsed = (MRGSMap) notificationMode.get(NOTIFICATION_COLLAPSED_DATA);
            MRGSMap expanded = (MRGSMap) notificationMode.get(NOTIFICATION_EXPANDED_DATA);

            if (collapsed != null) {
                String collapsedMsg = (String) collapsed.get(NOTIFICATION_MESSAGE);
                if (MRGSStringUtils.isNotEmpty(collapsedMsg)) {
                    // Reassigns the message parameter, not the field. When both sections carry a
                    // message, the expanded one wins for the content text and style, because it is
                    // read later; the collapsed view keeps the collapsed text.
                    message = collapsedMsg;
                }

                String customLayout = (String) collapsed.get(NOTIFICATION_LAYOUT);
                RemoteViews collapsedView = getRemoteViewByName(customLayout, collapsed, title, message);
                if (collapsedView != null) {
                    builder.setCustomContentView(collapsedView);
                }
            }

            if (expanded != null) {
                String expandedMsg = (String) expanded.get(NOTIFICATION_MESSAGE);
                if (MRGSStringUtils.isNotEmpty(expandedMsg)) {
                    message = expandedMsg;
                }

                String customLayout = (String) expanded.get(NOTIFICATION_LAYOUT);
                RemoteViews expandedView = getRemoteViewByName(customLayout, expanded, title, message);
                if (expandedView != null) {
                    builder.setCustomBigContentView(expandedView);
                }
            }

            builder.setContentText(message);

            // The big_picture name, decoded to a bitmap only if it resolves; the bitmap is used
            // only with BIG_PICTURE_STYLE.
            String smallImageName = (String) notificationMode.get(NOTIFICATION_BIG_PICTURE);
            Bitmap picture = null;
            if (MRGSStringUtils.isNotEmpty(smallImageName)) {
                int imageResId = ResourcesUtils.getDrawableOrMipmapId(context, smallImageName);
                if (imageResId != 0){
                    picture = BitmapFactory.decodeResource(context.getResources(), imageResId);
                }
            }
            builder.setStyle(getNotificationStyle(styleNum, message, picture));

            return builder;
        }

        /**
         * Chooses the builder by whether expandable_notification was supplied; local notifications
         * never set it, so they always take the plain path.
         */
        @NonNull
        protected final Notification createNotification() {
            if (expandableNotification == null) {
                return createNotificationBuilder(title, message).build();
            } else {
                return createExpandableNotificationBuilder(title, message, expandableNotification).build();
            }
        }

        /**
         * Inflates a named layout for a collapsed or expanded section and fills it. The images
         * entries map view names to drawable names, and title_view and text_view name the views
         * that receive the title and message. Returns null when the layout name is empty or
         * unresolved, which leaves that section without a custom view.
         */
        @Nullable
        private RemoteViews getRemoteViewByName(@Nullable String customNotification, @NonNull MRGSMap stringIdMap, @NonNull String title, @Nullable String message) {
            if (MRGSStringUtils.isEmpty(customNotification)) {
                return null;
            }

            int layoutId = ResourcesUtils.getLayoutId(context, customNotification);
            if (layoutId == 0) {
                return null;
            }

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);

            AbstractMap imagesMap = (MRGSMap) stringIdMap.get(NOTIFICATION_CUSTOM_IMAGES_KEY);
            if (imagesMap != null && !imagesMap.isEmpty()) {
                for (Map.Entry entry : (Set<Map.Entry>) imagesMap.entrySet()) {
                    String viewIdName = (String) entry.getKey();
                    String drawableName = (String) entry.getValue();

                    int viewId = ResourcesUtils.getViewId(context, viewIdName);
                    int resourceDrawableId = ResourcesUtils.getDrawableId(context, drawableName);

                    if (viewId == 0 || resourceDrawableId == 0) {
                        continue;
                    }

                    remoteViews.setImageViewResource(viewId, resourceDrawableId);
                }
            }

            String titleName = (String) stringIdMap.get(NOTIFICATION_CUSTOM_TITLE_VIEW_KEY);
            if (MRGSStringUtils.isNotEmpty(titleName)) {
                int titleId = ResourcesUtils.getViewId(context, titleName);
                if (titleId != 0) {
                    remoteViews.setTextViewText(titleId, title);
                }
            }

            String messageName = (String) stringIdMap.get(NOTIFICATION_CUSTOM_TEXT_VIEW_KEY);
            if (MRGSStringUtils.isNotEmpty(messageName)) {
                int messageId = ResourcesUtils.getViewId(context, messageName);
                if (messageId != 0) {
                    remoteViews.setTextViewText(messageId, message);
                }
            }

            return remoteViews;
        }

        /**
         * DECORATED_CUSTOM_VIEW_STYLE frames custom views in the system template.
         * BIG_PICTURE_STYLE shows the picture and clears the large icon in the expanded state.
         * Anything else, including BIG_TEXT_STYLE, shows the message as big text. A big-picture
         * style without a resolved picture is returned empty.
         */
        private NotificationCompat.Style getNotificationStyle(int styleNum, @NonNull String message, @Nullable Bitmap picture) {
            NotificationCompat.Style style;
            switch (styleNum) {
                case DECORATED_CUSTOM_VIEW_STYLE:
                    style = new NotificationCompat.DecoratedCustomViewStyle();
                    break;
                case BIG_PICTURE_STYLE:
                    NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
                    if (picture != null) {
                        pictureStyle.bigPicture(picture).bigLargeIcon((Bitmap) null);
                    }
                    style = pictureStyle;
                    break;
                case BIG_TEXT_STYLE:
                default:
                    style = new NotificationCompat.BigTextStyle().bigText(message);
                    break;
            }
            return style;
        }

        /**
         * Standard builder, used for local notifications, remote ones without expandable data, and
         * group summaries, which pass their own title and message. It always uses big-text style,
         * then places any custom content view from the subclass in both the collapsed and expanded
         * slots.
         */
        @NonNull
        protected final NotificationCompat.Builder createNotificationBuilder(String title, String message) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent())
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

            if (smallIcon != 0) {
                builder.setSmallIcon(smallIcon);
            }

            // A null bitmap, as when the id does not decode, leaves the large icon unset.
            Bitmap bitmapLargeIcon = BitmapFactory.decodeResource(context.getResources(), largeIcon);
            if (bitmapLargeIcon != null) {
                builder.setLargeIcon(bitmapLargeIcon);
            }

            if (badge > 0) {
                builder.setNumber(badge);
            }

            int defaults = 0;

            if (shouldVibrate) {
                defaults |= NotificationCompat.DEFAULT_VIBRATE;
            }

            setVisibility(builder, visibility);

            if (sound == null || sound.equals("default")) {
                defaults |= NotificationCompat.DEFAULT_SOUND;
            } else {
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound));
            }

            builder.setDefaults(defaults);

            RemoteViews customContentView = customContentView();
            if (customContentView != null) {
                // apply inflates the RemoteViews into a View that is discarded; an inflation
                // failure surfaces here as an exception to the caller.
                customContentView.apply(context, null);
                builder.setCustomContentView(customContentView);
                builder.setCustomBigContentView(customContentView);
            }

            // Called last, so the public copy built from this builder includes every setting
            // above.
            setPublicVersion(builder, visibility);

            return builder;
        }

        /**
         * For VISIBILITY_PUBLIC, the builder's current state is built and set as its own public
         * version, so the public form shows the same content.
         */
        private void setPublicVersion(@NonNull NotificationCompat.Builder builder, int visibility) {
            if (visibility == NotificationCompat.VISIBILITY_PUBLIC) {
                builder.setPublicVersion(builder.build());
            }
        }

        /**
         * Skips the call for the DEFAULT_VISIBILITY sentinel, so only supplied values reach the
         * builder.
         */
        private void setVisibility(@NonNull NotificationCompat.Builder builder, int visibility) {
            if (visibility != DEFAULT_VISIBILITY) {
                builder.setVisibility(visibility);
            }
        }
    }
}
