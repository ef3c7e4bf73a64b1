/*
 * Checks the notification permission flow under Robolectric. The answer helper takes the intent
 * the game activity started, builds PostPermissionActivity from it and feeds it a result. The
 * listener is set before the app starts so it hears the first answer, and the same helper serves
 * the second round that requestNotificationsPermissions starts.
 */
package games.my.mrgs.notifications.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.notifications.MRGSNotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start asks for the notifications permission through PostPermissionActivity; the
 * refusal reaches the listener, and a later request that the user grants does too.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    /**
     * Asserts that the next started intent targets PostPermissionActivity and that the activity
     * asked for POST_NOTIFICATIONS. A grant is recorded in the application's shadow before the
     * result callback, so a later permission check agrees with the result. A denial leaves the
     * permission unset.
     */
    private static void answer(Activity game, int result) {
        Intent request = shadowOf(game).getNextStartedActivity();
        assertEquals(PostPermissionActivity.class.getName(), request.getComponent().getClassName());
        PostPermissionActivity activity = Robolectric.buildActivity(PostPermissionActivity.class, request).create().get();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        }
        activity.onRequestPermissionsResult(1005, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedThenGranted() throws Exception {
        List<Boolean> results = new ArrayList<>();
        MRGSNotificationCenter center = MRGSNotificationCenter.getInstance();
        center.setNotificationPermissionListener(results::add);
        Activity game = AppHost.start();
        // Waits for both the center's initialization and a started activity, because answer reads
        // that intent with getNextStartedActivity and would get null otherwise.
        LocalNotificationsTest.await(() -> NotificationCenterImpl.isInitialized() && shadowOf(game).peekNextStartedActivity() != null);

        answer(game, PackageManager.PERMISSION_DENIED);
        // After the refusal, the status the center reports is DENIED.
        assertEquals(MRGSNotificationSettings.AuthorizationStatus.DENIED, center.getNotificationSettings().getAuthorizationStatus());

        center.requestNotificationsPermissions();
        answer(game, PackageManager.PERMISSION_GRANTED);
        // The listener gets false and then true, one call per answer, in that order.
        assertEquals(List.of(false, true), results);
        assertEquals(MRGSNotificationSettings.AuthorizationStatus.AUTHORIZED, center.getNotificationSettings().getAuthorizationStatus());
    }
}
