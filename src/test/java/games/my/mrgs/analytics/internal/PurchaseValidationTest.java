package games.my.mrgs.analytics.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.appsflyer.AFPurchaseType;
import com.appsflyer.AppsFlyerLib;
import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.backend.ServicesBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With the remote config's flag, a Google purchase that the server validated goes to AppsFlyer's
 * purchase validation instead of a purchase event.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseValidationTest {
    @Test
    public void purchaseIsValidatedThroughAppsFlyer() throws Exception {
        ServicesBackend.start().setConfig(new JSONObject().put("platformTitle", "Android")
                .put("afValidateAndLogInAppPurchaseEnabled", true));
        AttributionTest.storeHoldsPurchase();
        AppHost.start();

        AttributionTest.await(() -> !AppsFlyerLib.getInstance().validations().isEmpty());
        assertEquals("gems", AppsFlyerLib.getInstance().validations().get(0).getProductId());
        assertEquals(AFPurchaseType.ONE_TIME_PURCHASE, AppsFlyerLib.getInstance().validations().get(0).getPurchaseType());
        assertFalse(AppsFlyerLib.getInstance().events().stream().anyMatch(e -> e.name.equals("af_purchase")));
    }
}
