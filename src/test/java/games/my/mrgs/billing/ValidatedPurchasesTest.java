/*
 * Buys a Google Play non-consumable, then restores purchases under the same user with a fresh
 * delegate. The delegate must report the purchase as a success and then the restore, with the same
 * transaction id and a USD price of 1.99. The backend must still hold a single receipt.
 */
package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.backend.ServicesBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A validated purchase is kept (TransactionStorage): restored for the same user it is reported
 * again from what was kept, with no second receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidatedPurchasesTest {
    @Test
    public void aKeptPurchaseIsNotValidatedTwiceForItsUser() throws Exception {
        GooglePlayBillingTest.sell("pass");
        AppHost.start();
        MRGSBillingEntities.MRGSBankPurchaseResult paid = BillingRecorder.loadAndBuy("google", "pass", "noncons",
                "cancelled", () -> BillingClient.payNextPurchase("pass"));
        BillingRecorder delegate = new BillingRecorder();
        MRGSBilling.getInstance().setDelegate(delegate);

        MRGSBilling.getInstance().restoreTransaction();

        // Waits for the success first and then for the restore's end, in that order.
        MRGSBillingEntities.MRGSBankPurchaseResult restored = delegate.await("success");
        delegate.await("restored");
        assertEquals(paid.getTransaction().getTransactionId(), restored.getTransaction().getTransactionId());
        // The 1e-9 tolerance absorbs floating-point error in the kept USD price.
        assertEquals(1.99, ((BankTransaction) restored.getTransaction()).getUsdPrice(), 1e-9);
        // One receipt means only the original purchase reached the server.
        assertEquals(1, ServicesBackend.start().receipts().size());
    }
}
