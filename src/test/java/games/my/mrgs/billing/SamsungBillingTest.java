package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import games.my.mrgs.backend.ServicesBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On the SAMSUNG platform the start picks Samsung IAP: an unpaid payment is cancelled, a paid one
 * is validated on the server and consumed.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungBillingTest {
    @Test
    public void samsungPurchaseIsValidatedAndConsumed() throws Exception {
        IapHelper.addProduct(new ProductVo("coins", "Coins", "A bag of coins", 0.99, "USD", "item", true));
        BillingRecorder.startApp(new JSONObject().put("platform", "SAMSUNG"),
                MRGSSamsungBillingParams.init(MRGSSamsungBillingParams.OperationMode.TEST));

        MRGSBillingEntities.MRGSBankPurchaseResult paid = BillingRecorder.loadAndBuy("samsung", "coins", "cons",
                "cancelled", () -> IapHelper.payNextPurchase("coins"));

        JSONObject receipt = ServicesBackend.start().receipts().get(0);
        assertEquals(paid.getTransaction().getTransactionId(), receipt.getString("transactionId"));
        assertEquals("samsung", receipt.getString("billing"));
        assertTrue(IapHelper.ownedItems().isEmpty());
    }
}
