/*
 * Serves a config with testProject true and disableAutotracking 1, starts the app, and polls until
 * the remote config object is non-null. The parsed config must report a test project and disabled
 * autotracking. New billing, absent from the served config, must read false.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evratec.TurboTeam.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import games.my.mrgs.backend.ServicesBackend;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;

/**
 * The remote config is fetched at start and applied.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    @Test
    public void fetchedAtStartAndApplied() throws Exception {
        ServicesBackend.start().setConfig(new JSONObject().put("testProject", true).put("disableAutotracking", 1));
        AppHost.start();

        Backend.await(r -> MRGSRemoteConfig.getInstance().getConfig() != null, 30000);
        MRGSConfig config = MRGSRemoteConfig.getInstance().getConfig();
        assertTrue(config.isTestProject());
        assertTrue(config.isAutoTrackingDisabled());
        assertFalse(config.isNewBillingAvailable());
    }
}
