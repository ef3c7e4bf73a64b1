/*
 * Reports one metric, one custom purchase and one Google Play purchase once the config request has
 * been seen, then stops the app so pending events are sent. Each report is then matched on the
 * backend. The metric is found by objectId 77, the custom purchase as a payments notify call with
 * its order id and sku, and the Google purchase by its token.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;

import com.evratec.TurboTeam.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGSPurchaseEvent;

/**
 * Metrics, and purchases made outside the SDK's billing, reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseReportsTest {
    @Test
    public void metricsAndPurchasesReachTheServer() throws Exception {
        AppHost.start();
        // Waiting for /config first means the SDK is running before events are added.
        Backend.await("/config", null, 30000);

        MRGSMetrics.addMetric(11, 2, 0, 77);
        MRGSMetrics.addPurchase(MRGSPurchaseEvent.custom(
                new RevenueImpl.BuilderImpl("order-1", "gems", 1.99f, "EUR").setTitle("Gems").build()));
        String purchase = new JSONObject()
                .put("orderId", "GPA.1").put("productId", "gems").put("purchaseTime", 1700000000000L)
                .put("purchaseToken", "token-1").put("packageName", "com.evratec.TurboTeam").toString();
        MRGSMetrics.addPurchase(MRGSPurchaseEvent.google(purchase, "signature"));
        // The pause gives the added events time to be queued before the stop that sends them.
        Thread.sleep(1000);
        AppHost.controller.pause().stop();

        Backend.await(r -> r.path.endsWith("/event/metrics/add/") && r.body.contains("\"objectId\":77"), 30000);
        JSONObject notify = new JSONObject(Backend.await("/payments/notify", null, 30000).body);
        assertEquals("order-1", notify.getString("transactionId"));
        assertEquals("gems", notify.getJSONObject("productParams").getString("sku"));
        Backend.await(r -> r.path.contains("/payments/android/") && r.body.contains("token-1"), 30000);
    }
}
