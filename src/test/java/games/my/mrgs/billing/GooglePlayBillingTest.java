/*
 * Runs Google Play billing as it is picked by a normal app start with no extra options. One
 * product is offered to the Play Store first. The test then loads products, buys once unpaid and
 * once paid, and checks the server receipt, consumption and the order of the delegate's events.
 * Last, it opens the subscription manager and reads the started intent.
 */
package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.MRGSUsers;
import games.my.mrgs.backend.ServicesBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The SDK's start picks Google Play for the ANDROID platform (MRGService.xml): products load, an
 * unpaid purchase is cancelled, a paid one is validated on the server once, consumed and reported
 * once. Its subscription manager is the Play Store's page.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {

    /**
     * Arguments come in sku, type pairs: request("gems", "cons", "unknown", "cons") adds two
     * items. An odd count throws on the last index.
     */
    private static MRGSBillingEntities.MRGSBankProductsRequest request(String... skuAndType) {
        MRGSBillingEntities.MRGSBankProductsRequest request = new MRGSBillingEntities.MRGSBankProductsRequest();
        for (int i = 0; i < skuAndType.length; i += 2) {
            request.addItem(skuAndType[i], skuAndType[i + 1]);
        }
        return request;
    }

    /** The Play Store sells this product at €1.99. */
    static void sell(String productId) throws Exception {
        // priceAmountMicros 1990000 is 1.99 in EUR, matching the formatted price.
        BillingClient.addProduct(new ProductDetails(new JSONObject().put("productId", productId).put("type", "inapp")
                .put("title", "Gems").put("oneTimePurchaseOfferDetails", new JSONObject().put("formattedPrice", "€1.99")
                        .put("priceAmountMicros", 1990000).put("priceCurrencyCode", "EUR")).toString()));
    }

    @Test
    public void startPicksGooglePlayAndAPaidPurchaseIsValidatedOnce() throws Exception {
        // The product must be offered before the app starts, so it is there when the store is
        // asked.
        sell("gems");
        AppHost.start();
        MRGSBilling billing = MRGSBilling.getInstance();
        assertEquals("google", billing.getBillingName());
        BillingRecorder delegate = new BillingRecorder();
        billing.setDelegate(delegate);
        MRGSUsers.getInstance().setUserId("player-1");

        // "unknown" is never sold, so it must come back in the invalid product ids while "gems"
        // loads.
        billing.requestProductsInfo(request("gems", "cons", "unknown", "cons"));
        delegate.await("products");
        assertEquals("gems", delegate.products.get(0).getProducts().get(0).getSku());
        assertEquals("1990000", delegate.products.get(0).getProducts().get(0).getPriceMicros());
        assertEquals(Collections.singletonList("unknown"), delegate.products.get(0).getInvalidProductIds());

        // No payNext has run, so the store answers this purchase as cancelled.
        billing.buyItem("gems", "first");
        assertEquals("gems", delegate.await("cancelled").getProductIdentifier());

        BillingClient.payNextPurchase("gems");
        billing.buyItem("gems", "second");
        MRGSBillingEntities.MRGSBankPurchaseResult paid = delegate.await("success");
        assertEquals("second", paid.getDeveloperPayload());
        // The transaction's USD price is expected to be 1.99, compared with a tolerance of 1e-9.
        assertEquals(1.99, ((BankTransaction) paid.getTransaction()).getUsdPrice(), 1e-9);
        JSONObject receipt = ServicesBackend.start().receipts().get(0);
        assertEquals(paid.getTransaction().getTransactionId(), receipt.getString("transactionId"));
        assertEquals("player-1", receipt.getString("userId"));
        // consumed in the store
        assertTrue(BillingClient.ownedPurchases().isEmpty());
        assertEquals(Arrays.asList("heard products", "heard cancelled", "heard success"), delegate.events);

        billing.openSubscriptionManager(AppHost.controller.get());
        // The page is the Play Store's subscriptions page, with the app's package as the query
        // parameter.
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.evratec.TurboTeam",
                shadowOf(AppHost.controller.get()).getNextStartedActivity().getDataString());
    }
}
