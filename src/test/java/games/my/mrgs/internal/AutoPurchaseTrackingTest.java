/*
 * Seeds the Google Play billing fakes with an in-app product and a purchase the store already
 * holds, then starts the app without any purchase call from the test. The test waits for that
 * purchase to reach /payments/android/purchase, sends the activity to the background and back, and
 * after five seconds checks that no second request was sent. Last, it waits for the kept Play
 * Store country to equal the default locale's country.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.evratec.TurboTeam.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import games.my.mrgs.backend.ServicesBackend;
import games.my.mrgs.internal.utils.DeviceUtils;

import java.util.Locale;

/**
 * A purchase that the store holds is sent for validation once, and the store's country is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoPurchaseTrackingTest {
    @Test
    public void purchaseIsSentOnce() throws Exception {
        // The product JSON follows the store's format: 1990000 micros is 1.99 EUR.
        BillingClient.addProduct(new ProductDetails(new JSONObject()
                .put("productId", "gems").put("type", "inapp").put("title", "Gems").put("name", "Gems")
                .put("oneTimePurchaseOfferDetails", new JSONObject().put("formattedPrice", "1.99 EUR")
                        .put("priceAmountMicros", 1990000).put("priceCurrencyCode", "EUR")).toString()));
        // The held purchase's token, token-7, is what identifies its validation request below.
        BillingClient.addPurchase(BillingClient.ProductType.INAPP, new Purchase(new JSONObject()
                .put("orderId", "GPA.7").put("productId", "gems").put("purchaseTime", 1700000000000L)
                .put("purchaseToken", "token-7").toString(), "signature"));
        AppHost.start();

        // Allows up to 60 seconds, since nothing in the test triggers the send directly.
        Backend.await(r -> r.path.endsWith("/payments/android/purchase") && r.body.contains("token-7"), 60000);
        // Coming back to the app checks the store again; the purchase is not sent twice.
        AppHost.controller.pause().stop().start().resume();
        // A fixed five-second pause gives a second send time to happen before the count.
        Thread.sleep(5000);
        long sent = ServicesBackend.start().received().stream()
                .filter(r -> r.path.endsWith("/payments/android/purchase")).count();
        assertEquals(1, sent);
        // Here Backend.await only polls the condition while draining the looper; it passes once
        // the stored country matches Locale.getDefault().
        Backend.await(r -> Locale.getDefault().getCountry().equals(DeviceUtils.getGPStoreCountryCode()), 30000);
    }
}
