/*
 * A trampoline activity. Each click intent, whether delivered at creation or to a living instance,
 * is decoded and sent to one target; then the app's launch activity is started and this one
 * finishes. In onClick, a local click on a visible group goes to the group delegate, any other
 * local click goes to the local delegate, and a remote click is tracked and goes to the static
 * remote delegate. After that the group is cleared, and the SDK is told when it has an app
 * context.
 */
package games.my.mrgs.notifications.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.notifications.internal.utils.Utils;
import games.my.mrgs.utils.MRGSJson;

import java.util.List;

/**
 * Opened by a click on a notification: tells the delegate (the group delegate for a group of local
 * notifications), tracks the click of a remote one, tells the modules, then opens the app.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MRGSGNotificationClickHandlerActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleClick(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Covers clicks delivered to an instance that already exists, so a second click is handled
        // too.
        super.onNewIntent(intent);
        handleClick(intent);
    }

    private void handleClick(@Nullable Intent intent) {
        if (intent != null) {
            // Any exception from dispatch is logged and swallowed, so the app is still opened and
            // this activity still finishes.
            try {
                onClick(intent);
            } catch (Exception e) {
                MRGSLog.error("MRGSNotification couldn't handle notification click, cause: ", e);
            }
        }
        // Null when the package has no launch activity; then only finish() runs.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            // setFlags replaces any flags the launch intent had. REORDER_TO_FRONT brings a running
            // instance of the launch activity forward instead of stacking a new one.
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(launch);
        }
        // Runs on every path, so this screen never stays open.
        finish();
    }

    private void onClick(@Nullable Intent intent) {
        // Missing extras read as 0 for the id and group and false for isLocal, so an intent
        // without that flag counts as remote.
        int id = intent.getIntExtra(NotificationHelper.MRGSNotification.MRGS_NOTIFICATION_ID_KEY, 0);
        String title = intent.getStringExtra(NotificationHelper.MRGSNotification.MRGS_NOTIFICATION_TITLE_KEY);
        String message = intent.getStringExtra(NotificationHelper.MRGSNotification.MRGS_NOTIFICATION_MESSAGE_KEY);
        int groupId = intent.getIntExtra(NotificationHelper.MRGSNotification.MRGS_NOTIFICATION_GROUP_ID_KEY, 0);
        boolean isLocal = intent.getBooleanExtra("MRGSNotificationIsLocal", false);
        MRGSMap payload = null;
        String payloadJson = intent.getStringExtra(NotificationHelper.MRGSNotification.MRGS_NOTIFICATION_DEVELOPER_PAYLOAD_KEY);
        // The payload is parsed as given, then once more after Utils.removeJsonExtraQuotes if the
        // first parse failed. A payload that is absent or still unparsed becomes an empty map, so
        // every delegate gets a non-null map.
        if (payloadJson != null) {
            payload = MRGSJson.mapWithString(payloadJson);
            if (payload == null) {
                payload = MRGSJson.mapWithString(Utils.removeJsonExtraQuotes(payloadJson));
            }
        }
        if (payload == null) {
            payload = new MRGSMap();
        }
        MRGSLog.d("MRGSNotification clicked: " + id + ", local: " + isLocal + ", group: " + groupId);

        MRGSPushNotificationGrouping grouping = MRGSPushNotificationGrouping.instance(this);
        // A visible group takes precedence: its stored payloads go to the group delegate, and the
        // clicked notification's own delegate is not called.
        if (isLocal && grouping.isGroupVisible(groupId)) {
            List<MRGSMap> payloads = grouping.getGroupPayloads(groupId);
            MRGSNotificationCenter.getInstance().getLocalGroupDelegate().clickOnNotificationGroup(groupId, payloads);
        } else if (isLocal) {
            MRGSNotificationCenter.getInstance().getLocalDelegate().clickOnNotification(id, title, message, payload, true);
        } else {
            // Only remote clicks are tracked, before the delegate is looked up, so tracking
            // happens even when no delegate is set.
            NotificationTracker.trackClick(id);
            MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate = MRGSPushNotificationHandler.getDelegate();
            if (delegate != null) {
                delegate.clickOnNotification(id, title, message, payload, false);
            }
        }
        // Runs after every click, remote ones included, with group 0 when the intent had no group.
        grouping.remove(groupId);

        // Skipped when MRGService.getAppContext() is null; the modules then do not hear of the
        // click.
        if (MRGService.getAppContext() != null) {
            // Carries the same values the delegate received, including the parsed or empty
            // payload, under the keys id, title, message, isLocal and developerPayload.
            MRGSMap clicked = new MRGSMap("id", id);
            clicked.put("title", title);
            clicked.put("message", message);
            clicked.put("isLocal", isLocal);
            clicked.put("developerPayload", payload);
            ((MRGServiceImpl) MRGService.getInstance()).onNotificationClicked(clicked);
        }
    }
}
