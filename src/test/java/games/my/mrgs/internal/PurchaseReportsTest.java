package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;

import com.evratec.TurboTeam.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGSPurchaseEvent;
import games.my.mrgs.backend.ServicesBackend;
import games.my.mrgs.internal.bus.data.PaymentSource;
import games.my.mrgs.internal.bus.data.ValidatedPurchase;

/**
 * Metrics, and purchases made outside the SDK's billing, reach the server; a purchase that no store
 * sold (a made-up order) is answered not valid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseReportsTest {
    @Test
    public void metricsAndPurchasesReachTheServerAndAMadeUpOrderIsNotValid() throws Exception {
        AppHost.start();
        Backend.await("/config", null, 30000);

        MRGSMetrics.addMetric(11, 2, 0, 77);
        MRGSMetrics.addPurchase(MRGSPurchaseEvent.custom(
                new RevenueImpl.BuilderImpl("order-1", "gems", 1.99f, "EUR").setTitle("Gems").build()));
        String purchase = new JSONObject()
                .put("orderId", "GPA.1").put("productId", "gems").put("purchaseTime", 1700000000000L)
                .put("purchaseToken", "token-1").put("packageName", "com.evratec.TurboTeam").toString();
        MRGSMetrics.addPurchase(MRGSPurchaseEvent.google(purchase, "signature"));
        Thread.sleep(1000);
        AppHost.controller.pause().stop();

        Backend.await(r -> r.path.endsWith("/event/metrics/add/") && r.body.contains("\"objectId\":77"), 30000);
        JSONObject notify = new JSONObject(Backend.await("/payments/notify", null, 30000).body);
        assertEquals("order-1", notify.getString("transactionId"));
        assertEquals("gems", notify.getJSONObject("productParams").getString("sku"));
        ServicesBackend.Received google = Backend.await(r -> r.path.endsWith("/payments/android/purchase")
                && r.body.contains("token-1") && r.answer != null, 30000);
        // As the SDK reads the server's answer to a Google purchase.
        assertEquals(ValidatedPurchase.PaymentStatus.INVALID, new ValidatedPurchase(PaymentSource.GOOGLE, "GPA.1", "token-1",
                google.answer.getJSONObject("response").toString()).getStatus());
    }
}
