package games.my.mrgs.notifications.internal;

import static org.junit.Assert.assertEquals;

import com.evratec.TurboTeam.AppHost;

import com.google.firebase.messaging.FirebaseMessaging;

import games.my.mrgs.backend.ServicesBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The push service's token reaches the server with the deviceToken action at the start; a new
 * token that the push service hands the app replaces it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    @Test
    public void tokenReachesTheServerAndIsReplaced() throws Exception {
        AppHost.start();
        ServicesBackend backend = ServicesBackend.start();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        LocalNotificationsTest.await(() -> token.equals(backend.deviceToken()));

        Robolectric.buildService(MRGSHuaweiPushMessageService.class).create().get().onNewToken("new-token");
        LocalNotificationsTest.await(() -> "new-token".equals(backend.deviceToken()));
        assertEquals(2, backend.received().stream().filter(r -> "deviceToken".equals(r.query.get("action"))).count());
    }
}
