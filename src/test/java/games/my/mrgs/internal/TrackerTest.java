/*
 * Tracks two custom events, one ad revenue and one profile after the app has fetched its config,
 * then stops the app so the batches are sent. Each endpoint receives its own JSON array: the
 * custom one holds both level_up events, the ad-revenue one the 0.25 amount, and the profile one
 * the gold tier.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evratec.TurboTeam.AppHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import games.my.mrgs.tracker.MRGSTracker;
import games.my.mrgs.tracker.MRGSTrackerProfile;

import java.util.Collections;

/**
 * Tracked events, ad revenue and profiles are kept per endpoint and reach the server in batches
 * when the app stops.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    @Test
    public void eventsReachTheServerInBatches() throws Exception {
        AppHost.start();
        Backend.await("/config", null, 30000);

        MRGSTracker.trackEvent("level_up", Collections.singletonMap("level", 3));
        MRGSTracker.trackEvent("level_up", Collections.singletonMap("level", 4));
        MRGSTracker.trackAdRevenue("network", "mediation", 0.25, "USD");
        MRGSTracker.trackProfile(new MRGSTrackerProfile(Collections.singletonMap("tier", "gold")));
        // The sleep lets the events be stored before the stop flushes them.
        Thread.sleep(1000);
        AppHost.controller.pause().stop();

        JSONArray custom = new JSONArray(Backend.await(r -> r.path.endsWith("/event/custom/") && r.body.contains("level_up"), 30000).body);
        assertEquals(2, custom.length());
        // The two levels are summed (3 + 4 = 7) so the check holds whichever order the batch lists
        // them in.
        assertEquals(7, custom.getJSONObject(0).getInt("level") + custom.getJSONObject(1).getInt("level"));
        assertTrue(custom.getJSONObject(0).has("deviceId"));
        JSONArray revenue = new JSONArray(Backend.await("/event/adRevenue/", null, 30000).body);
        // A delta of 0 demands an exact match; 0.25 is exact in binary, so it survives the JSON
        // round trip.
        assertEquals(0.25, revenue.getJSONObject(0).getDouble("eventRevenue"), 0);
        JSONArray profile = new JSONArray(Backend.await("/event/custom/profile/", null, 30000).body);
        assertEquals("gold", profile.getJSONObject(0).getString("tier"));
    }
}
