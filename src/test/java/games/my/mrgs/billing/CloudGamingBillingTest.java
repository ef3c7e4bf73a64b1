package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;

import cloudgaming.InAppPurchaseClient;

import games.my.mrgs.backend.ServicesBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On the FACEBOOK_CLOUD platform the start picks the cloud-gaming billing: an unpaid purchase is
 * cancelled, a paid one is validated on the server and consumed.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudGamingBillingTest {
    @Test
    public void cloudPurchaseIsValidatedAndConsumed() throws Exception {
        InAppPurchaseClient.addProduct(new JSONObject().put("productID", "skin").put("title", "Skin")
                .put("price", "1.49").put("priceCurrencyCode", "USD"));
        BillingRecorder.startApp(new JSONObject().put("platform", "FACEBOOK_CLOUD"));

        MRGSBillingEntities.MRGSBankPurchaseResult paid = BillingRecorder.loadAndBuy("facebook-cloud", "skin", "cons",
                "cancelled", () -> InAppPurchaseClient.payNextPurchase("skin"));

        assertEquals(paid.getTransaction().getTransactionId(), ServicesBackend.start().receipts().get(0).getString("transactionId"));
        assertEquals(0, InAppPurchaseClient.ownedPurchases().length());
    }
}
