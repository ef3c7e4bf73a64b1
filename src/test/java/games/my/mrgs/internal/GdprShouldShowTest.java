/*
 * Runs GDPR setup against a fake services backend that answers the compliance request with
 * showGDPR 1 and version 3, but fails the first such request. Setup must come before
 * shouldShowAgreement. The test waits for a successful compliance answer and counts exactly two
 * requests: the failed one and its retry. Only then does it ask whether to show, expecting INITIAL
 * with the version, regulation and publisher the backend sent.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.backend.ServicesBackend;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.gdpr.MRGSGDPRAgreement;
import games.my.mrgs.gdpr.MRGSGDPRRegulation;
import games.my.mrgs.gdpr.MRGSGDPRShowReason;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The GDPR module asks the server for the project's compliance at setup; a failed request is
 * retried, and a user under GDPR who never accepted should be shown the initial agreement.
 */
@RunWith(RobolectricTestRunner.class)
public class GdprShouldShowTest {
    @Test
    public void userUnderGdprGetsTheInitialAgreementAfterARetriedRequest() throws Exception {
        ServicesBackend backend = ServicesBackend.start();
        backend.setCompliance(new JSONObject().put("showGDPR", 1).put("gdprVersion", 3).put("newPublisher", "Evratec"));
        // Only one failure is queued, so the second request succeeds; a count of 2 below means
        // exactly one retry.
        backend.failNext("projectComplianceInfo", 1);
        Activity activity = AppHost.start();

        MRGSGDPR.getInstance().setup(activity, "4103", "turboteam-game-secret");
        Backend.await(r -> r.path.endsWith("projectComplianceInfo.php") && r.code == 200, 30000);
        assertEquals(2, backend.received().stream().filter(r -> r.path.endsWith("projectComplianceInfo.php")).count());

        // The callback may run on another thread, so its arguments are kept in atomic references
        // and polled until the reason arrives.
        AtomicReference<MRGSGDPRShowReason> reason = new AtomicReference<>();
        AtomicReference<MRGSGDPRAgreement> agreement = new AtomicReference<>();
        MRGSGDPR.getInstance().shouldShowAgreement(activity, (r, a) -> {
            reason.set(r);
            agreement.set(a);
        });
        Backend.await(r -> reason.get() != null, 10000);
        assertEquals(MRGSGDPRShowReason.INITIAL, reason.get());
        assertNotNull(agreement.get());
        assertEquals(3, agreement.get().getVersion());
        assertEquals(MRGSGDPRRegulation.GDPR, agreement.get().getRegulation());
        assertEquals("Evratec", agreement.get().getPublisher());
    }
}
