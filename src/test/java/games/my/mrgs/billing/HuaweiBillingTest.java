/*
 * Runs Huawei IAP billing as picked by the HUAWEI platform, where each purchase goes through a
 * proxy activity that opens the payment screen. The test answers that screen twice. The first
 * purchase, unpaid, must be reported cancelled. The second, after payNextPurchase, must be
 * validated on the server and consumed. The main looper is idled after each buyItem so the proxy
 * has been started before payOnScreen looks for it.
 */
package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evratec.TurboTeam.AppHost;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ProductInfo;

import games.my.mrgs.backend.ServicesBackend;
import games.my.mrgs.billing.internal.huawei.HuaweiBillingProxyActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * On the HUAWEI platform the start picks Huawei IAP: the payment screen opens through the proxy
 * activity; a cancelled payment is reported cancelled, a paid one is validated and consumed.
 */
@RunWith(RobolectricTestRunner.class)
public class HuaweiBillingTest {
    /** Android opens the proxy the game activity started, and its payment screen answers it. */
    private static void payOnScreen() {
        // The next activity the game's activity started must be the proxy, or the assertion below
        // fails.
        Intent proxy = shadowOf(AppHost.controller.get()).getNextStartedActivity();
        assertEquals(HuaweiBillingProxyActivity.class.getName(), proxy.getComponent().getClassName());
        // The proxy is built from the started intent, and its setup is what starts the payment
        // screen for a result.
        Activity screen = Robolectric.buildActivity(HuaweiBillingProxyActivity.class, proxy).setup().get();
        ShadowActivity.IntentForResult payment = shadowOf(screen).getNextStartedActivityForResult();
        // The screen's own intent is returned as the result data with RESULT_OK; whether that
        // means paid or cancelled depends on whether payNextPurchase ran before.
        shadowOf(screen).receiveResult(payment.intent, Activity.RESULT_OK, payment.intent);
    }

    @Test
    public void huaweiPurchaseGoesThroughThePaymentScreen() throws Exception {
        // 2490000 micros is the €2.49 price in EUR.
        IapClient.addProduct(new ProductInfo("crystals", IapClient.PriceType.IN_APP_CONSUMABLE, "Crystals", "€2.49", 2490000, "EUR"));
        BillingRecorder.startApp(new JSONObject().put("platform", "HUAWEI"));
        MRGSBilling billing = MRGSBilling.getInstance();
        BillingRecorder delegate = new BillingRecorder();
        billing.setDelegate(delegate);
        games.my.mrgs.MRGSUsers.getInstance().setUserId("player-1");
        MRGSBillingEntities.MRGSBankProductsRequest request = new MRGSBillingEntities.MRGSBankProductsRequest();
        request.addItem("crystals", "cons");
        billing.requestProductsInfo(request);
        delegate.await("products");

        billing.buyItem("crystals", "first");
        // Runs the posted work so the proxy start exists before payOnScreen reads it.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        payOnScreen();
        delegate.await("cancelled");

        IapClient.payNextPurchase("crystals");
        billing.buyItem("crystals", "second");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        payOnScreen();
        MRGSBillingEntities.MRGSBankPurchaseResult paid = delegate.await("success");
        // The paid result must carry the second purchase's payload, not the first's.
        assertEquals("second", paid.getDeveloperPayload());
        assertEquals(paid.getTransaction().getTransactionId(), ServicesBackend.start().receipts().get(0).getString("transactionId"));
        // No owned purchases left means the paid purchase was consumed.
        assertTrue(IapClient.ownedPurchases().isEmpty());
    }
}
