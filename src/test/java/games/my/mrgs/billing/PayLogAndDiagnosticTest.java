/*
 * Buys a non-consumable through the Google Play billing fakes, then changes the user id and
 * restores purchases, so the server refuses the receipt as another user's. The test waits for the
 * delegate's failure, then for a HandleException upload to /pub/api.php whose Reason is
 * MRGSPayLog. Last, it runs the integration check and looks in its text for the flags set by the
 * earlier product loading and restore.
 */
package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.MRGSIntegrationCheckResult;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.backend.ServicesBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A receipt the server refuses (another user's purchase) fails the purchase and uploads the
 * billing log (MRGSPayLog); the integration check's report has the billing section.
 */
@RunWith(RobolectricTestRunner.class)
public class PayLogAndDiagnosticTest {
    @Test
    public void aRefusedReceiptUploadsTheLogAndTheReportHasBilling() throws Exception {
        GooglePlayBillingTest.sell("pass");
        AppHost.start();
        // The purchase is made and validated under the current user id, so its receipt belongs to
        // that user.
        BillingRecorder.loadAndBuy("google", "pass", "noncons", "cancelled", () -> BillingClient.payNextPurchase("pass"));
        BillingRecorder delegate = new BillingRecorder();
        // A fresh delegate is set after the purchase, so await sees only the restore's events.
        MRGSBilling.getInstance().setDelegate(delegate);

        // Changing the user id before the restore makes the kept receipt another user's purchase.
        MRGSUsers.getInstance().setUserId("player-2");
        MRGSBilling.getInstance().restoreTransaction();

        assertTrue(delegate.await("failed").getError().getErrorText().contains("another user"));
        // Waits up to 30 seconds for the log upload, matched by path and action.
        ServicesBackend.Received log = ServicesBackend.start().await("/pub/api.php", "HandleException", 30000);
        assertEquals("MRGSPayLog", new JSONObject(log.body).getString("Reason"));

        AtomicReference<MRGSIntegrationCheckResult> report = new AtomicReference<>();
        MRGService.getInstance().checkIntegration(report::set);
        // Polls up to 500 times, 20 ms apart (about 10 seconds), draining the main looper so the
        // check's callback can run.
        for (int i = 0; i < 500 && report.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String text = report.get().getCheckResult();
        assertTrue(text, text.contains("isLoadProductsCalled: true") && text.contains("isRestoreTransactionsCalled: true"));
    }
}
