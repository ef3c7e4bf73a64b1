package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.PurchaseClient;

import games.my.mrgs.backend.ServicesBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On the ONESTORE platform the start picks ONE store: an unpaid purchase is cancelled; a paid
 * non-consumable is validated and acknowledged, and stays owned.
 */
@RunWith(RobolectricTestRunner.class)
public class OneStoreBillingTest {
    @Test
    public void oneStorePurchaseIsValidatedAndAcknowledged() throws Exception {
        PurchaseClient.addProduct(new ProductDetail("vip", "inapp", "VIP pass", "3300", "3300000000", "KRW"));
        BillingRecorder.startApp(new JSONObject().put("platform", "ONESTORE"));

        MRGSBillingEntities.MRGSBankPurchaseResult paid = BillingRecorder.loadAndBuy("onestore", "vip", "noncons",
                "cancelled", () -> PurchaseClient.payNextPurchase("vip"));

        assertEquals(paid.getTransaction().getTransactionId(), ServicesBackend.start().receipts().get(0).getString("transactionId"));
        assertTrue(PurchaseClient.ownedPurchases().get(0).isAcknowledged());
    }
}
