/*
 * Runs with the remote config flag that sends validated Google purchases to AppsFlyer's
 * validation. First, the purchase the store holds, picked up by automatic tracking, must arrive as
 * a validation with no af_purchase event. Then the game reports two purchases itself, one order
 * the backend has not marked paid and one it has, and only the paid one may become a validation.
 */
package games.my.mrgs.analytics.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.appsflyer.AFPurchaseType;
import com.appsflyer.AppsFlyerLib;
import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGSProductInfo;
import games.my.mrgs.MRGSPurchaseEvent;
import games.my.mrgs.backend.ServicesBackend;
import games.my.mrgs.internal.ProductInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/**
 * With the remote config's flag, a Google purchase that the server validated goes to AppsFlyer's
 * purchase validation instead of a purchase event; of the purchases the game reports itself, one
 * that no store sold is answered not valid and not handed on.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseValidationTest {
    @Test
    public void purchaseIsValidatedThroughAppsFlyer() throws Exception {
        ServicesBackend.start().setConfig(new JSONObject().put("platformTitle", "Android")
                .put("afValidateAndLogInAppPurchaseEnabled", true));
        AttributionTest.storeHoldsPurchase();
        AppHost.start();

        // The stored gems purchase arrives as a one-time validation, and no af_purchase event goes
        // out for it.
        AttributionTest.await(() -> !AppsFlyerLib.getInstance().validations().isEmpty());
        assertEquals("gems", AppsFlyerLib.getInstance().validations().get(0).getProductId());
        assertEquals(AFPurchaseType.ONE_TIME_PURCHASE, AppsFlyerLib.getInstance().validations().get(0).getPurchaseType());
        assertFalse(AppsFlyerLib.getInstance().events().stream().anyMatch(e -> e.name.equals("af_purchase")));

        List<MRGSProductInfo> gems = Collections.singletonList(new ProductInfo.BuilderImpl("gems", "Gems", 1990000, "EUR").build());
        MRGSMetrics.addPurchase(MRGSPurchaseEvent.google(purchase("GPA.1", "token-1"), "signature", gems));
        // Waits for a backend request with a non-zero code that carries token-1. That order was
        // never marked paid, so it must not add a validation.
        AttributionTest.await(() -> ServicesBackend.start().received().stream()
                .anyMatch(r -> r.code != 0 && r.body.contains("token-1")));
        // GPA.2 is marked paid before it is reported, so it passes and becomes the second
        // validation, at index 1.
        ServicesBackend.paid("GPA.2");
        MRGSMetrics.addPurchase(MRGSPurchaseEvent.google(purchase("GPA.2", "token-2"), "signature", gems));
        AttributionTest.await(() -> AppsFlyerLib.getInstance().validations().size() == 2);
        assertEquals("token-2", AppsFlyerLib.getInstance().validations().get(1).getPurchaseToken());
    }

    /**
     * Builds the purchase JSON the Google purchase event wraps: the order, the gems product, the
     * token and the app's package name.
     */
    private static String purchase(String orderId, String token) throws Exception {
        return new JSONObject().put("orderId", orderId).put("productId", "gems").put("purchaseTime", 1700000000000L)
                .put("purchaseToken", token).put("packageName", "com.evratec.TurboTeam").toString();
    }
}
