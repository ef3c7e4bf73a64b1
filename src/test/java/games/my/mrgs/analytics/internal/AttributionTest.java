/*
 * Holds the polling helpers and the store setup that other analytics tests reuse, plus one
 * end-to-end test. In that test, the services backend serves a remote config, the billing client
 * holds one purchase, and the host app starts. The test checks that AppsFlyer gets its dev key but
 * starts only once consent is set. It then waits, in the events AppsFlyerLib records, for each
 * event the metrics, the purchase, the ad revenue and the session milestones should produce.
 */
package games.my.mrgs.analytics.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;
import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.analytics.MRGSAnalytics;
import games.my.mrgs.backend.ServicesBackend;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.tracker.MRGSTracker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The analytics module starts AppsFlyer with the settings' dev key once the TCF consent is handed
 * on, and forwards the services' metrics, the purchases the server validated, the ad revenue that
 * the remote config allows, and the session-time milestones.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    /**
     * Polls the condition for up to 30 seconds, idling the main looper and sleeping 50 ms each
     * round. On timeout, the failure message lists every event AppsFlyer recorded.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; AppsFlyer got " + AppsFlyerLib.getInstance().events(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Waits for a recorded event that has this name and that the predicate also accepts.
     */
    public static void awaitEvent(String name, Predicate<AppsFlyerLib.Event> wanted) throws InterruptedException {
        await(() -> AppsFlyerLib.getInstance().events().stream().anyMatch(e -> e.name.equals(name) && wanted.test(e)));
    }

    /** A purchase that the store holds, which the automatic payment tracking sends for validation. */
    static void storeHoldsPurchase() throws Exception {
        // 1990000 micros is 1.99 EUR, the af_revenue the purchase event is later expected to
        // carry.
        BillingClient.addProduct(new ProductDetails(new JSONObject()
                .put("productId", "gems").put("type", "inapp").put("title", "Gems").put("name", "Gems")
                .put("oneTimePurchaseOfferDetails", new JSONObject().put("formattedPrice", "1.99 EUR")
                        .put("priceAmountMicros", 1990000).put("priceCurrencyCode", "EUR")).toString()));
        BillingClient.addPurchase(BillingClient.ProductType.INAPP, new Purchase(new JSONObject()
                .put("orderId", "GPA.9").put("productId", "gems").put("purchaseTime", 1700000000000L)
                .put("purchaseToken", "token-9").toString(), "signature"));
    }

    @Test
    public void appsFlyerStartsAndGetsWhatTheFlagsSay() throws Exception {
        ServicesBackend.start().setConfig(new JSONObject().put("platformTitle", "Android").put("afAdRevenueReportingEnabled", true));
        storeHoldsPurchase();
        AppHost.start();
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        await(() -> "turboteam-dev-key".equals(appsFlyer.getDevKey()));
        // Having the dev key is not enough: AppsFlyer stays stopped until consent is handed on.
        assertFalse(appsFlyer.isStarted());

        MRGSAnalytics.getInstance().getAppsFlyer().setConsentData(AppsFlyerConsent.forGDPRUser(true, false));
        // This is asserted right after the consent call, with no waiting, so that call starts
        // AppsFlyer on the spot.
        assertTrue(appsFlyer.isStarted());
        assertEquals(Boolean.TRUE, appsFlyer.getConsentData().getHasConsentForDataUsage());
        awaitEvent("mrgs_dma_start", e -> Boolean.TRUE.equals(e.values.get("dataUsage")));

        // The metric is expected as an event named "11", with af_level "3" and objectId "77".
        MRGSMetrics.addMetric(11, 2, 3, 77);
        awaitEvent("11", e -> "77".equals(e.values.get("objectId")) && "3".equals(e.values.get("af_level")));
        awaitEvent("af_purchase", e -> "GPA.9".equals(e.values.get("af_order_id")) && e.values.get("af_revenue").equals(1.99));
        // Ad revenue goes out only when the remote config allows it, so the test waits for the
        // config before tracking revenue.
        await(() -> MRGSRemoteConfig.getInstance().getLatestConfig() != null);
        MRGSTracker.trackAdRevenue("network", "mediation", 0.25, "USD");
        awaitEvent("af_ad_revenue", e -> e.values.get("af_revenue").equals(0.25));

        // Back in the app after 31 minutes of earlier sessions: the 10 and 30 minute milestones.
        AppHost.controller.pause().stop();
        // 31 * 60 = 1860 seconds of earlier session time, stored under allSessionKey while the app
        // is stopped. This passes the 10 and 30 minute marks but not 60.
        MRGS.setUserDefaults("allSessionKey", 31 * 60);
        AppHost.controller.start().resume();
        awaitEvent("mrgs_cumulative_session_time_30min", e -> true);
        awaitEvent("mrgs_cumulative_session_time_10min", e -> true);
        assertFalse(appsFlyer.events().stream().anyMatch(e -> e.name.equals("mrgs_cumulative_session_time_60min")));
    }
}
