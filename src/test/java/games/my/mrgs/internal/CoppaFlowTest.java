/*
 * Walks a child through the COPPA dialog by feeding the dialog's WebView, through click, the URLs
 * its forms would load, and reading back the page it loads next. After the age answer the test
 * tries an empty, a malformed and a well-formed parent e-mail. It checks the alert for each and
 * whether the server was asked to create the e-mail. It then polls the confirmation before and
 * after the backend marks the parent as having agreed. A second flow request must then report that
 * nothing needs showing.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.webkit.WebView;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.backend.ServicesBackend;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;
import games.my.mrgs.gdpr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The COPPA flow as a child goes through it: the age question, the parent's e-mail (an empty one
 * ignored, a malformed one refused), the server's check before and after the parent agreed; then
 * the flow is not shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class CoppaFlowTest {
    /**
     * The dialog's WebView, set once the flow is shown; click needs it set first.
     */
    private WebView page;

    /**
     * Hands the URL to the page's WebViewClient as a navigation, runs 200 ms of main-looper time,
     * and returns the HTML last loaded into the page.
     */
    private String click(String url) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void childPassesThroughTheParentsEmail() throws Exception {
        ServicesBackend backend = ServicesBackend.start();
        Activity activity = AppHost.start();
        MRGSCOPPA.getInstance().setUp("4103", "turboteam-game-secret");
        AtomicReference<MRGSCOPPAShowResult> result = new AtomicReference<>();

        MRGSCOPPA.getInstance().showCoppaFlowIfNeed(activity, (r, e) -> result.set(r));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is a platform Fragment under the tag MRGSCoppaDialog; its web_view holds the
        // flow's pages.
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("MRGSCoppaDialog");
        page = dialog.getView().findViewById(R.id.web_view);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("How old are you?"));

        assertTrue(click("about:blank?underAged").contains("name=\"parentEmail\""));
        // An empty e-mail raises no alert.
        click("about:blank?parentEmail=");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click("about:blank?parentEmail=not-an-address");
        assertEquals("Error Invalid email format.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()
                + " " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The backend's own await is expected to return null when no email/create request arrives
        // within 500 ms, so the bad address was never sent.
        assertNull(backend.await("email/create", null, 500));

        // %40 is the URL-encoded @; the next page shows the decoded address in bold.
        click("about:blank?parentEmail=parent%40example.com");
        Backend.await(r -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<b>parent@example.com</b>"), 10000);

        click("about:blank?action=checkConfirm");
        Backend.await("email/check", null, 10000);
        // Before the parent confirms, the check does not finish the flow.
        assertNull(result.get());
        // Marks the parent's e-mail as confirmed on the backend, so the next check succeeds.
        backend.confirmParentEmail("parent@example.com");
        click("about:blank?action=checkConfirm");
        Backend.await(r -> result.get() != null, 10000);
        assertEquals(MRGSCOPPAShowResult.Reason.AGREEMENT_ACCEPTED, result.get().getReason());

        // The assertion runs without draining the looper, so the NO_NEED_TO_SHOW answer must
        // arrive during the call.
        MRGSCOPPA.getInstance().showCoppaFlowIfNeed(activity, (r, e) -> result.set(r));
        assertEquals(MRGSCOPPAShowResult.Reason.NO_NEED_TO_SHOW, result.get().getReason());
    }
}
