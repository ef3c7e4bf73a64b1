package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.MRGSBroadcastReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The install referrer's parameters are kept by MRGSBroadcastReceiver, sent in a Tracking request,
 * and dropped once the server confirms it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTrackingTest {
    @Test
    public void referrerIsSentAndDroppedOnceConfirmed() throws Exception {
        AppHost.start();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
            .setPackage(RuntimeEnvironment.getApplication().getPackageName())
            .putExtra("referrer", "utm_source=club&utm_medium=invite%20link"));
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject tracking = new JSONObject(Backend.await("/pub/api.php", "Tracking", 30000).body).getJSONObject("tracking");
        assertEquals("club", tracking.getString("utm_source"));
        assertEquals("invite link", tracking.getString("utm_medium"));
        for (int i = 0; i < 100 && !MRGSBroadcastReceiver.retrieveReferralParams().containsKey("_mrgs_removed"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(MRGSBroadcastReceiver.retrieveReferralParams().containsKey("_mrgs_removed"));
        assertEquals(1, MRGSBroadcastReceiver.retrieveReferralParams().size());
    }
}
