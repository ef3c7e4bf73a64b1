package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.backend.ServicesBackend;
import games.my.mrgs.billing.internal.mygames.CustomTabActivity;
import games.my.mrgs.billing.internal.mygames.MyGamesBillingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * With the "my-games" substitution the billing is the SDK's web checkout: products come from the
 * server; the payment page opens in MyGamesBillingActivity (closed unpaid: cancelled), or in the
 * browser, whose return link CustomTabActivity reads; a paid order is checked on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGamesCheckoutTest {
    @Test
    public void webCheckoutSellsAndReadsTheReturnLink() throws Exception {
        ServicesBackend backend = ServicesBackend.start();
        backend.sellOnWeb(new JSONObject().put("productId", "gems").put("title", "Gems").put("price", "1.99")
                .put("currency", "USD").put("marketUrl", "https://market.example/pay"));
        BillingRecorder.startApp(new JSONObject().put("billingSubstitution", "my-games"));
        MRGSBilling billing = MRGSBilling.getInstance();
        assertEquals("my-games", billing.getBillingName());
        BillingRecorder delegate = new BillingRecorder();
        billing.setDelegate(delegate);
        games.my.mrgs.MRGSUsers.getInstance().setUserId("player-1");
        MRGSBillingEntities.MRGSBankProductsRequest request = new MRGSBillingEntities.MRGSBankProductsRequest();
        request.addItem("gems", "cons");
        billing.requestProductsInfo(request);
        delegate.await("products");

        // The page in the web view, closed by the user before paying.
        billing.buyItem("gems", "first");
        Intent page = awaitStarted();
        AppHost.controller.pause();
        ActivityController<MyGamesBillingActivity> web = Robolectric.buildActivity(MyGamesBillingActivity.class, page).setup();
        WebView view = web.get().findViewById(games.my.mrgs.billing.R.id.web_view);
        Uri loaded = Uri.parse(shadowOf(view).getLastLoadedUrl());
        assertEquals("market.example", loaded.getHost());
        assertEquals("gems", loaded.getQueryParameter("product_id"));
        web.get().finish();
        web.pause().stop().destroy();
        AppHost.controller.resume();
        assertEquals("gems", delegate.await("cancelled").getProductIdentifier());

        // The page in the browser; it returns through the link with a paid order.
        MRGSMyGamesBilling.getInstance().setBrowserModeEnabled(true);
        billing.buyItem("gems", "second");
        ActivityController<CustomTabActivity> tab = Robolectric.buildActivity(CustomTabActivity.class, awaitStarted()).setup();
        Uri checkout = shadowOf(tab.get()).getNextStartedActivity().getData();
        String redirect = checkout.getQueryParameter("redirectUri");
        String order = backend.payOnWeb("gems");
        tab.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect + "?status=success&orderId=" + order
                + "&productId=gems&payload=second")));

        MRGSBillingEntities.MRGSBankPurchaseResult paid = delegate.await("success");
        assertEquals("pay-" + order, paid.getTransaction().getTransactionId());
        assertEquals("second", paid.getDeveloperPayload());
        assertTrue(tab.get().isFinishing());
    }

    /** The activity the game's activity started, once the SDK got the device id. */
    private static Intent awaitStarted() throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent started = shadowOf(AppHost.controller.get()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No activity was started");
    }
}
