package games.my.mrgs.internal;

import static org.junit.Assert.assertTrue;

import com.evratec.TurboTeam.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import games.my.mrgs.MRGService;
import games.my.mrgs.backend.ServicesBackend;

/**
 * From the start: the app's start and stop reach the services' server as applicationRun and
 * applicationExit with the session time, and the server's time becomes the SDK's.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionReportingTest {
    @Test
    public void startAndStopReachTheServer() throws Exception {
        ServicesBackend.start().setClockOffset(86400);
        AppHost.start();

        ServicesBackend.Received run = Backend.await("/pub/api.php", "applicationRun", 30000);
        assertTrue(new JSONObject(run.body).getJSONObject("application").has("applicationBundleIdentifier"));
        // The server's clock is a day ahead, and the SDK follows it.
        int expected = (int) (System.currentTimeMillis() / 1000 + 86400);
        for (int i = 0; i < 100 && Math.abs(MRGService.getInstance().getServerTime() - expected) > 60; i++) {
            Thread.sleep(100);
        }
        // Compared as ints: assertEquals with a delta compares floats, which hold these seconds only to 128.
        int difference = Math.abs(MRGService.getInstance().getServerTime() - expected);
        assertTrue("server time off by " + difference, difference <= 60);

        AppHost.controller.pause().stop();
        ServicesBackend.Received exit = Backend.await("/pub/api.php", "applicationExit", 30000);
        JSONObject post = new JSONObject(exit.body);
        assertTrue(post.getInt("session") >= 0);
        assertTrue(post.getInt("allSession") >= post.getInt("session"));
    }
}
