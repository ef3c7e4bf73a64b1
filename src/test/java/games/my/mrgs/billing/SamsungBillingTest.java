/*
 * Registers one Samsung product, starts the app on the SAMSUNG platform in test mode with
 * AppsFlyer forwarding payments, and buys the product as a consumable. It then checks the single
 * server receipt, that no owned items remain, and that exactly one af_purchase event carries the
 * product id, the transaction id as order id, and the price. Last, opening the subscription
 * manager only writes a log line saying Samsung does not support it.
 */
package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.evratec.TurboTeam.AppHost;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.analytics.internal.AttributionTest;
import games.my.mrgs.backend.ServicesBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * On the SAMSUNG platform the start picks Samsung IAP: an unpaid payment is cancelled, a paid one
 * is validated on the server, consumed and reported to AppsFlyer once. Samsung has no subscription
 * manager: that is logged.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungBillingTest {
    @Test
    public void samsungPurchaseIsValidatedAndConsumed() throws Exception {
        // The price 0.99 USD set here is the value the af_revenue assertion expects later.
        IapHelper.addProduct(new ProductVo("coins", "Coins", "A bag of coins", 0.99, "USD", "item", true));
        BillingRecorder.startApp(new JSONObject().put("platform", "SAMSUNG").put("debug", true),
                MRGSSamsungBillingParams.init(MRGSSamsungBillingParams.OperationMode.TEST),
                MRGSAppsFlyerParams.from(new JSONObject().put("devKey", "turboteam-dev-key").put("forwardPayments", true)));

        // The transaction id of this paid purchase is the key matched against both the receipt and
        // the AppsFlyer event.
        MRGSBillingEntities.MRGSBankPurchaseResult paid = BillingRecorder.loadAndBuy("samsung", "coins", "cons",
                "cancelled", () -> IapHelper.payNextPurchase("coins"));

        JSONObject receipt = ServicesBackend.start().receipts().get(0);
        assertEquals(paid.getTransaction().getTransactionId(), receipt.getString("transactionId"));
        assertEquals("samsung", receipt.getString("billing"));
        // An empty owned list shows the consumable was consumed after validation.
        assertTrue(IapHelper.ownedItems().isEmpty());
        // with forwardPayments on, AppsFlyer gets the purchase once, at its price
        AttributionTest.awaitEvent("af_purchase", e -> true);
        List<AppsFlyerLib.Event> sent = AppsFlyerLib.getInstance().events().stream()
                .filter(e -> e.name.equals("af_purchase")).collect(Collectors.toList());
        assertEquals(1, sent.size());
        assertEquals("coins", sent.get(0).values.get("af_content_id"));
        assertEquals(paid.getTransaction().getTransactionId(), sent.get(0).values.get("af_order_id"));
        // Both sides are compared as objects, so the event must hold 0.99 as a Double, not as a
        // string.
        assertEquals(0.99, sent.get(0).values.get("af_revenue"));

        // AppHost.controller.get() supplies the running activity; the only effect checked is the
        // log line.
        MRGSBilling.getInstance().openSubscriptionManager(AppHost.controller.get());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Not supported yet for samsung billing")));
    }
}
