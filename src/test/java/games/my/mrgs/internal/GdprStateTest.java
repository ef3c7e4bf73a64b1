package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.backend.ServicesBackend;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.gdpr.MRGSGDPRAgreement;
import games.my.mrgs.gdpr.MRGSGDPRLocalization;
import games.my.mrgs.gdpr.MRGSGDPRRegulation;
import games.my.mrgs.gdpr.MRGSGDPRShowReason;
import games.my.mrgs.gdpr.MRGSGDRPShowResult;
import games.my.mrgs.gdpr.internal.GDPR;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The agreement's state for a user outside the regulations (nothing to show, nothing accepted,
 * the agreement's version and date as the server gives them, the newer one kept when a later
 * launch is answered an older one), and the localizations of mrgsgdpr_langs.json.
 */
@RunWith(RobolectricTestRunner.class)
public class GdprStateTest {
    @Test
    public void outsideTheRegulationsAndLocalizations() throws Exception {
        ServicesBackend.start().setCompliance(new JSONObject().put("showGDPR", 0).put("gdprVersion", 4).put("gdprDate", 1700000123));
        Activity activity = AppHost.start();
        MRGSGDPR gdpr = MRGSGDPR.getInstance();
        gdpr.setup(activity, "4103", "turboteam-game-secret");

        AtomicReference<MRGSGDPRShowReason> reason = new AtomicReference<>();
        AtomicReference<MRGSGDPRAgreement> agreement = new AtomicReference<>();
        gdpr.shouldShowAgreement(activity, (r, a) -> {
            reason.set(r);
            agreement.set(a);
        });
        Backend.await(r -> reason.get() != null, 30000);
        assertEquals(MRGSGDPRShowReason.NONE, reason.get());
        assertEquals(MRGSGDPRRegulation.NONE, agreement.get().getRegulation());
        assertEquals(4, agreement.get().getVersion());
        assertEquals(1700000123, agreement.get().getDate());
        assertEquals(1700000123, gdpr.getAgreementTime(activity));

        AtomicReference<MRGSGDRPShowResult> result = new AtomicReference<>();
        gdpr.showAgreement(activity, (r, e) -> result.set(r));
        Backend.await(r -> result.get() != null, 10000);
        assertEquals(MRGSGDRPShowResult.Reason.NOT_COMPLIANT, result.get().getReason());
        assertNull(gdpr.getAcceptedAgreement(activity));
        assertEquals(-1, gdpr.getAgreedVersion(activity));

        List<MRGSGDPRLocalization> localizations = gdpr.getLocalizations(activity);
        assertEquals("Akzeptieren", localizations.get(1).getSubmitButton());
        assertEquals(Arrays.asList("en", "de", "ko"), gdpr.getSupportedLocalizations(activity));

        // A later launch is answered an older agreement; the launch after that, before its own
        // answer, has the newer one from the cache.
        ServicesBackend.start().setCompliance(new JSONObject().put("showGDPR", 0).put("gdprVersion", 3).put("gdprDate", 1600000000));
        GDPR later = new GDPR();
        later.setup(activity, "4103", "turboteam-game-secret");
        agreement.set(null);
        later.shouldShowAgreement(activity, (r, a) -> agreement.set(a));
        Backend.await(r -> agreement.get() != null, 30000);
        assertEquals(3, agreement.get().getVersion());
        assertEquals(1700000123, new GDPR().getAgreementTime(activity));
    }
}
