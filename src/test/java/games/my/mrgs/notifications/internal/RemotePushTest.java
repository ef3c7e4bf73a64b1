package games.my.mrgs.notifications.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evratec.TurboTeam.AppHost;
import com.huawei.hms.push.RemoteMessage;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.backend.ServicesBackend;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A remote push that the push service delivers is tracked as delivered and shown; its click is
 * tracked and reaches the delegate; a push that can't be read is reported as a metric; dismissing a
 * group of local notifications empties it.
 */
@RunWith(RobolectricTestRunner.class)
public class RemotePushTest {
    @Test
    public void remotePushIsShownAndTracked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The notifications permission is granted before the app starts.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppHost.start();
        ServicesBackend backend = ServicesBackend.start();
        // Waits for the center and for a request whose path contains /config before any push is
        // sent.
        LocalNotificationsTest.await(() -> NotificationCenterImpl.isInitialized()
                && backend.received().stream().anyMatch(r -> r.path.contains("/config")));
        List<String> heard = new ArrayList<>();
        // The delegate records each call as text, so one list assertion at the end checks both the
        // kind and the order of the calls.
        MRGSNotificationCenter.getInstance().setRemoteDelegate(new MRGSPushNotificationHandler.MRGSPushNotificationDelegate() {
            @Override
            public void receivedNotification(int id, String title, String message, MRGSMap payload, boolean isLocal) {
                heard.add("received " + id);
            }

            @Override
            public void clickOnNotification(int id, String title, String message, MRGSMap payload, boolean isLocal) {
                heard.add("clicked " + id + " " + payload.get("offer"));
            }
        });
        MRGSHuaweiPushMessageService service = Robolectric.buildService(MRGSHuaweiPushMessageService.class).create().get();
        Map<String, String> push = new HashMap<>();
        // aps carries the title and alert as JSON text, and params carries the payload whose offer
        // the click callback reads.
        push.put("aps", "{\"title\":\"Sale\",\"alert\":\"Half price\"}");
        push.put("params", "{\"offer\":\"gems\"}");

        // With a ref that is not a number, the push can't be read, and the test awaits a metrics
        // request whose body holds metricId -24.
        push.put("ref", "not-a-number");
        service.onMessageReceived(new RemoteMessage(push));
        // The host activity is paused and stopped before the metric is awaited.
        AppHost.controller.pause().stop();
        LocalNotificationsTest.await(() -> backend.received().stream()
                .anyMatch(r -> r.path.endsWith("/event/metrics/add/") && r.body.contains("\"metricId\":-24")));

        // The same map is sent again with ref 42, and the notification is then looked up under the
        // tag mrgs.notification.remote with id 42.
        push.put("ref", "42");
        service.onMessageReceived(new RemoteMessage(push));
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("mrgs.notification.remote", 42);
        assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", shown.extras.getString(Notification.EXTRA_TEXT));
        // Delivery counts as tracked once a PushNotificationDidDelivered request whose body
        // contains 42 arrives.
        LocalNotificationsTest.await(() -> backend.received().stream()
                .anyMatch(r -> "PushNotificationDidDelivered".equals(r.query.get("action")) && r.body.contains("42")));

        // Replays the notification's saved content intent into the click-handler activity, as a
        // tap would.
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MRGSGNotificationClickHandlerActivity.class, click).create();
        LocalNotificationsTest.await(() -> backend.received().stream()
                .anyMatch(r -> "clickPushNotification".equals(r.query.get("action")) && r.body.contains("42")));
        // Only the readable push reached the delegate. The first push produced no
        // receivedNotification call.
        assertEquals(List.of("received 42", "clicked 42 gems"), heard);

        MRGSPushNotificationGrouping grouping = MRGSPushNotificationGrouping.instance(app);
        // Two messages under group 5 make that group visible. The broadcast with group_id 5,
        // limited to this package, then clears its messages.
        grouping.add(5, 1, new MRGSMap(), "first");
        grouping.add(5, 2, new MRGSMap(), "second");
        assertTrue(grouping.isGroupVisible(5));
        app.sendBroadcast(new Intent("games.my.mrgs.intent.action.DELETE_NOTIFICATION").setPackage(app.getPackageName()).putExtra("group_id", 5));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grouping.getGroupMessages(5).isEmpty());
    }
}
