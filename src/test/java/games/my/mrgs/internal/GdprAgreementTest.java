/*
 * Configures the backend to require GDPR version 2, sets up the module and shows the agreement,
 * then reads the HTML loaded into the WebView of the MRGSGDPR dialog fragment. Taps are simulated
 * through the page's WebViewClient: the terms link must start an activity with that URL, and the
 * checkboxAgree submit must accept the agreement. The test then checks the result given to the
 * callback and the listener, the kept version, and the mrgsgdpr_open and mrgsgdpr requests to
 * pub/gdpr.php. After resetModule, shouldShowAgreement must report INITIAL again.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.MRGService;
import games.my.mrgs.backend.ServicesBackend;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.gdpr.MRGSGDPRShowReason;
import games.my.mrgs.gdpr.MRGSGDRPShowResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The agreement opens in its dialog with the localized page, whose terms link opens on the SDK's
 * host; its submit accepts it: the agreed version is kept, the listener and the callback get the
 * result, and the open and accept statistics reach the server. A reset brings the agreement back.
 */
@RunWith(RobolectricTestRunner.class)
public class GdprAgreementTest {
    @Test
    public void acceptedInItsDialogAndBackAfterReset() throws Exception {
        // showGDPR 1 with gdprVersion 2 makes the server ask for the agreement at version 2, the
        // version asserted later.
        ServicesBackend.start().setCompliance(new JSONObject().put("showGDPR", 1).put("gdprVersion", 2));
        Activity activity = AppHost.start();
        MRGSGDPR gdpr = MRGSGDPR.getInstance();
        gdpr.setup(activity, "4103", "turboteam-game-secret");
        AtomicReference<MRGSGDRPShowResult> heard = new AtomicReference<>();
        AtomicReference<MRGSGDRPShowResult> result = new AtomicReference<>();
        gdpr.setOnShowListener(new MRGSGDPR.OnShowListener() {
            @Override
            public void onAgreementAccepted(MRGSGDRPShowResult showResult) {
                heard.set(showResult);
            }

            @Override
            public void onAgreementError(games.my.mrgs.MRGSError error) {
                // Any agreement error fails the test at once.
                throw new AssertionError(error.toString());
            }
        });

        gdpr.showAgreement(activity, (showResult, error) -> result.set(showResult));
        // The dialog appears asynchronously, so the fragment manager is polled while the looper
        // drains.
        Backend.await(r -> activity.getFragmentManager().findFragmentByTag("MRGSGDPR") != null, 10000);
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("MRGSGDPR");
        // The WebView is the first child of the dialog's root view group.
        WebView page = (WebView) ((ViewGroup) dialog.getView()).getChildAt(0);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Terms and privacy") && html.contains("name=\"checkboxAgree\""));
        // The terms URL is the SDK's SSL host plus pub/terms.php with the app id, and the page
        // must link to exactly this URL.
        String terms = ((MRGServiceImpl) MRGService.getInstance()).getHost().getSSLMRGSHost() + "pub/terms.php?appId=4103";
        assertTrue(html, html.contains("href=\"" + terms + "\""));
        // The user taps the terms link: it opens on the SDK's host.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, terms);
        // The link starts an activity whose url extra is the terms URL.
        assertEquals(terms, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // The open statistic is awaited once the dialog has shown.
        Backend.await("pub/gdpr.php", "mrgsgdpr_open", 10000);

        // The user submits the form.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "about:blank?checkboxAgree=");
        // Runs 500 ms of looper time for the submit's work before the result is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Backend.await(r -> result.get() != null, 10000);

        assertEquals(MRGSGDRPShowResult.Reason.AGREEMENT_ACCEPTED, result.get().getReason());
        // The listener and the callback must receive equal results.
        assertEquals(result.get(), heard.get());
        assertEquals(2, result.get().getAcceptedAgreement().getVersion());
        // Only checkboxAgree was submitted, so advertising stays unaccepted.
        assertFalse(result.get().getAcceptedAgreement().isAdvertisingAccepted());
        assertEquals(2, gdpr.getAgreedVersion(activity));
        // The accept request carries the version as the query value "2" of agreementVersion.
        ServicesBackend.Received accepted = Backend.await("pub/gdpr.php", "mrgsgdpr", 10000);
        assertEquals("2", accepted.query.get("agreementVersion"));

        gdpr.resetModule(activity);
        AtomicReference<MRGSGDPRShowReason> reason = new AtomicReference<>();
        // The answer comes through a callback, so it is polled while the looper drains.
        gdpr.shouldShowAgreement(activity, (r, a) -> reason.set(r));
        Backend.await(r -> reason.get() != null, 10000);
        assertEquals(MRGSGDPRShowReason.INITIAL, reason.get());
    }
}
