/*
 * Broadcasts a Play install-referrer intent to the app itself and expects a Tracking call whose
 * utm_campaign is spring. It then sets a user and sends that user's JSON data. Once the backend
 * has the data, it loads the server data and passes when the game logs a line under tag Game
 * mentioning server data and the level key.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.evratec.TurboTeam.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import games.my.mrgs.MRGSServerData;
import games.my.mrgs.MRGSUsers;

/**
 * The install referrer reaches the server, and the game's data kept on the server comes back to
 * the game's delegate.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferrerAndServerDataTest {
    @Test
    public void referrerSentAndServerDataLoaded() throws Exception {
        AppHost.start();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", "utm_source=ads&utm_campaign=spring"));

        JSONObject tracking = new JSONObject(Backend.await("/pub/api.php", "Tracking", 30000).body);
        assertEquals("spring", tracking.getJSONObject("tracking").getString("utm_campaign"));

        MRGSUsers.getInstance().setUserId("player-2");
        MRGSUsers.getInstance().sendUserJsonData("{\"level\":12}");
        Backend.await("/pub/api.php", "userJsonData", 30000);
        // loadData is called only after the userJsonData request is seen, so the stored data is
        // there to come back.
        MRGSServerData.getInstance().loadData();
        Backend.await(r -> ShadowLog.getLogsForTag("Game").stream()
                .anyMatch(log -> log.msg.contains("server data") && log.msg.contains("level")), 30000);
    }
}
