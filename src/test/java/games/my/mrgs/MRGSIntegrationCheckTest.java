/*
 * Starts the host app, asks the SDK for its integration check, and pumps the main looper until the
 * callback fills the shared reference. It then checks the report's status and the opening text of
 * its check result.
 */
package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evratec.TurboTeam.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The integration check gives one report, with its status, of the start and of the server's
 * answer.
 */
@RunWith(RobolectricTestRunner.class)
public class MRGSIntegrationCheckTest {

    @Test
    public void checkIntegrationGivesAReportWithItsStatus() throws Exception {
        AppHost.start();
        AtomicReference<MRGSIntegrationCheckResult> result = new AtomicReference<>();

        MRGService.getInstance().checkIntegration(result::set);
        // Polls at most 500 rounds of 20 ms, about ten seconds, idling the main looper each round
        // so posted callbacks run; it stops as soon as the result is set.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(result.get());
        assertEquals(MRGSIntegrationCheckResult.Status.OK, result.get().getStatus());
        assertTrue(result.get().getCheckResult(), result.get().getCheckResult().startsWith("app: com.evratec.TurboTeam, started: true"));
    }
}
