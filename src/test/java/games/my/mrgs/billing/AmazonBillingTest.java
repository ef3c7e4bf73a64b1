package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;

import games.my.mrgs.backend.ServicesBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * On the AMAZON platform the start picks the Amazon Appstore (its licence is never valid here):
 * an unpaid purchase fails, a paid one is validated on the server and fulfilled.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonBillingTest {
    @Test
    public void amazonPurchaseIsValidatedAndFulfilled() throws Exception {
        PurchasingService.addProduct(new Product("boost", ProductType.CONSUMABLE, "Boost", "A boost", "$0.99"));
        BillingRecorder.startApp(new JSONObject().put("platform", "AMAZON"));

        MRGSBillingEntities.MRGSBankPurchaseResult paid = BillingRecorder.loadAndBuy("amazon", "boost", "cons",
                "failed", () -> PurchasingService.payNextPurchase("boost"));

        JSONObject receipt = ServicesBackend.start().receipts().get(0);
        assertEquals(paid.getTransaction().getTransactionId(), receipt.getString("transactionId"));
        assertEquals(Collections.singleton(receipt.getString("transactionId")), PurchasingService.fulfilledReceipts());
    }
}
