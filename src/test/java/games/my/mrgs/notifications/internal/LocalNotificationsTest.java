/*
 * Drives the notification center under Robolectric: it starts the host app, waits for the center
 * to come up, then adds, removes and reschedules local pushes, checking the shadowed alarm and
 * notification managers. The static await helper polls a condition while draining the main looper.
 * The other test classes in this package reuse it, so its timeout and pacing apply to them too.
 */
package games.my.mrgs.notifications.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.MRGS;
import games.my.mrgs.internal.settings.MRGSSettings;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSPushNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * Local notifications: two added, one removed, the other kept across a restart and shown when its
 * alarm fires; with no title it is shown under the app's name.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {

    /**
     * Polls for up to 30 seconds. Each pass runs the main looper's queued tasks so that posted
     * callbacks can change the condition, then sleeps 50 ms to give background threads time. The
     * condition is checked before the clock, so a condition that is already true returns at once
     * without idling the looper.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // Fails the test once the deadline has passed, instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void keptNotificationFiresAfterRestart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppHost.start();
        // Waits for the center to report itself initialized before any of its calls are made.
        await(NotificationCenterImpl::isInitialized);
        MRGSNotificationCenter center = MRGSNotificationCenter.getInstance();

        // The ids 1 and 2 given here are what removeLocalPush and getLocalPush use below.
        MRGSPushNotification first = MRGSPushNotification.create("first", 1, new Date(MRGS.timeUnix() + 60));
        first.setTitle("One");
        center.addLocalPush(first);
        center.addLocalPush(MRGSPushNotification.create("second", 2, new Date(MRGS.timeUnix() + 120)));
        // Both adds are checked by polling rather than right after the calls.
        await(() -> center.getAllLocalPushes().size() == 2);
        center.removeLocalPush(1);
        assertNull(center.getLocalPush(1));
        assertEquals(1, center.getAllLocalPushes().size());

        // A restart: the alarms are gone, the kept notification is scheduled again.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Cancels every scheduled alarm through the manager so the shadow's list empties, as after
        // a restart. The second initialize must then schedule the one kept push again, so exactly
        // one alarm is awaited.
        alarms.getScheduledAlarms().forEach(alarm -> ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation));
        // Re-runs initialize with the default settings' latest options and asserts that it returns
        // true.
        assertTrue(NotificationCenterImpl.initialize(app, MRGSSettings.getDefault().latestOptions(app), NotificationDiagnostic.class, null));
        await(() -> alarms.getScheduledAlarms().size() == 1);

        // The alarm is fired with the host activity paused and stopped.
        AppHost.controller.pause().stop();
        // Robolectric does not fire alarms by itself, so the alarm's pending intent is sent by
        // hand.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The second push was given no title, so the app label's resource string is expected in
        // its place.
        assertEquals(app.getString(app.getApplicationInfo().labelRes), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("second", shown.extras.getString(Notification.EXTRA_TEXT));
        // A push that has been shown is no longer listed by the center.
        assertNull(center.getLocalPush(2));
    }
}
