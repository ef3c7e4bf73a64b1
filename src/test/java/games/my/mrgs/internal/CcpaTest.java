package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.ccpa.internal.CCPA;
import games.my.mrgs.gdpr.MRGSGDPR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's CCPA choice is kept and read back, shows the CCPA button, and at the next start
 * tells the ad SDKs not to share data, or again to share it once the choice is taken back or the
 * module is reset.
 */
@RunWith(RobolectricTestRunner.class)
public class CcpaTest {
    @Test
    public void choiceKeptAndHandedToTheAdSdks() throws Exception {
        Activity activity = AppHost.start();
        MRGSGDPR gdpr = MRGSGDPR.getInstance();
        SharedPreferences mintegral = activity.getSharedPreferences("mbridge", Context.MODE_PRIVATE);

        gdpr.setUserChangedCCPAPreferences(activity, 1);
        assertEquals(1, gdpr.getCurrentCCPAUserPreference(activity));
        assertTrue(gdpr.shouldShowCCPAButton(activity));
        assertFalse(mintegral.contains("doNotTrack"));

        // The next start.
        new CCPA(activity);
        assertTrue(mintegral.getBoolean("doNotTrack", false));

        gdpr.setUserChangedCCPAPreferences(activity, 0);
        new CCPA(activity);
        assertFalse(mintegral.getBoolean("doNotTrack", true));
        assertFalse(gdpr.shouldShowCCPAButton(activity));

        gdpr.setUserChangedCCPAPreferences(activity, 1);
        new CCPA(activity);
        gdpr.resetModule(activity);
        assertEquals(0, gdpr.getCurrentCCPAUserPreference(activity));
        assertFalse(mintegral.getBoolean("doNotTrack", true));
    }
}
