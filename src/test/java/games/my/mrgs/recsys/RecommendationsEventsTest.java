package games.my.mrgs.recsys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.backend.ServicesBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Recommendations events of each kind reach the server as tracker events (event/recsys/ingame), under their own names.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsEventsTest {
    @Test
    public void eventsReachTheServer() throws Exception {
        AppHost.start();
        ServicesBackend backend = ServicesBackend.start();

        MRGSRecommendations recommendations = MRGSRecommendations.getInstance();
        recommendations.trackEvent(new MRGSRecSysEvents.OfferActionEvent("offer-1", MRGSRecSysEvent.ACTION_TYPE_CLICK));
        recommendations.trackEvent(new MRGSRecSysEvents.LevelGainEvent(5));
        recommendations.trackEvent(new MRGSRecSysEvents.CurrencyChangeEvent("gold", "tx-1", 250f, "coins"));
        // Waits a second, then stops the host activity before polling.
        Thread.sleep(1000);
        AppHost.controller.pause().stop();

        Map<String, JSONObject> sent = new HashMap<>();
        long end = System.currentTimeMillis() + 30000;
        // Loops until three names are collected or 30 seconds pass. Unlike await, this loop does
        // not fail on timeout, so a missing event surfaces as a null from sent.get below.
        while (sent.size() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Every received request is rescanned on each pass. Events are put again each time,
            // and the map keeps the last one seen for each name.
            for (ServicesBackend.Received r : backend.received()) {
                if (r.path.endsWith("/event/recsys/ingame/")) {
                    JSONArray events = new JSONArray(r.body);
                    for (int i = 0; i < events.length(); i++) {
                        sent.put(events.getJSONObject(i).optString("eventName"), events.getJSONObject(i));
                    }
                }
            }
            Thread.sleep(100);
        }
        assertEquals("click", sent.get("recsys_offer").getString("eventType"));
        assertEquals("offer-1", sent.get("recsys_offer").getString("offerId"));
        assertEquals(5, sent.get("level_gain").getInt("level"));
        // The 250f amount comes back as a double. A delta of 0 demands exact equality, which holds
        // because 250 is exact as a float.
        assertEquals(250, sent.get("currency_change").getDouble("amt"), 0);
        assertTrue(sent.get("currency_change").has("deviceId"));
    }
}
