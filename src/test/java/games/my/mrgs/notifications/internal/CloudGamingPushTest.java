/*
 * Re-initializes the notification center with the stored options switched to the FACEBOOK_CLOUD
 * platform and with a signed-in Facebook access token. The backend must then receive the token's
 * user id as the device token. A local push added through the center must land in the cloud-gaming
 * scheduler with its title, its message, an interval near 3600 seconds and an empty JSON payload.
 */
package games.my.mrgs.notifications.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cloudgaming.LocalPushScheduler;

import com.evratec.TurboTeam.AppHost;
import com.facebook.AccessToken;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.backend.ServicesBackend;
import games.my.mrgs.internal.settings.MRGSSettings;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSPushNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/**
 * On Facebook's cloud, local pushes go to the cloud-gaming scheduler, and the signed-in user's id
 * is the push token that reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudGamingPushTest {
    @Test
    public void localPushGoesToTheScheduler() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppHost.start();
        LocalNotificationsTest.await(NotificationCenterImpl::isInitialized);
        // The token is set before the re-initialization so the user id fb-user is already current
        // when the center starts on the cloud platform; it expires an hour from now.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-user", new Date(System.currentTimeMillis() + 3600_000)));
        // The latest saved options go through JSON with only the platform changed, so every other
        // setting matches the first start.
        MRGServiceParams cloud = MRGServiceParams.from(
                MRGSSettings.getDefault().latestOptions(app).toJson().put("platform", "FACEBOOK_CLOUD"));
        assertTrue(NotificationCenterImpl.initialize(app, cloud, NotificationDiagnostic.class, null));
        ServicesBackend backend = ServicesBackend.start();
        LocalNotificationsTest.await(() -> "fb-user".equals(backend.deviceToken()));

        MRGSPushNotification push = MRGSPushNotification.create("Come back", 3, new Date(MRGS.timeUnix() + 3600));
        push.setTitle("Energy is full");
        MRGSNotificationCenter.getInstance().addLocalPush(push);

        LocalPushScheduler.Scheduled scheduled = LocalPushScheduler.scheduled().get(0);
        assertEquals("Energy is full", scheduled.title);
        assertEquals("Come back", scheduled.message);
        // The push is due 3600 seconds after MRGS.timeUnix(); two seconds of slack cover the time
        // that passes before it is scheduled.
        assertTrue(Math.abs(scheduled.intervalSeconds - 3600) <= 2);
        assertEquals("{}", scheduled.payload);
    }
}
