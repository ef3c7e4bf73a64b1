/*
 * Test helpers shared by the billing tests: a delegate that records every billing callback, and
 * two static steps. startApp starts the services backend and the SDK with given start options.
 * loadAndBuy runs the product-load, unpaid-buy and paid-buy round against whichever store the
 * start picked. Callbacks append to three parallel lists under one lock, and await polls those
 * lists while running the main looper. await marks each match as heard, so events are consumed in
 * order.
 */
package games.my.mrgs.billing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.backend.ServicesBackend;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game's billing delegate in the tests: keeps what it hears, in order. Also starts the app
 * with other start options, as a game that starts the services SDK from code does.
 */
final class BillingRecorder implements MRGSBillingDelegate {
    /**
     * Events, product responses and purchase results are kept as parallel lists: index i in each
     * belongs to the same callback, with null in the list that does not apply.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    final List<MRGSBillingEntities.MRGSBankProductsResponse> products = Collections.synchronizedList(new ArrayList<>());
    final List<MRGSBillingEntities.MRGSBankPurchaseResult> purchases = Collections.synchronizedList(new ArrayList<>());

    /** Starts the app whose services SDK starts first with these options (platform, substitution). */
    static void startApp(JSONObject options, MRGSModuleParams... moduleParams) throws Exception {
        // The backend is started first because its host is needed before the SDK starts.
        String host = ServicesBackend.start().host();
        AppHost.runProviders();
        // The host is set before MRGService.service runs, so the service starts with it.
        MRGService.getInstance().setHost(host);
        Context app = RuntimeEnvironment.getApplication();
        // The given options are extended with the app id and secret, so callers pass only what
        // differs, such as the platform or the substitution.
        MRGService.service(app, MRGServiceParams.from(options.put("appId", "4103").put("appSecret", "turboteam-game-secret")),
                java.util.Arrays.asList(moduleParams), null);
        // The app host starts only after the SDK is configured, so the SDK's start-up happens with
        // these options.
        AppHost.start();
    }

    /**
     * The game's round through the store that the start picked: it loads the product, buys it
     * unpaid (the store answers unpaidEvent), then paid; returns the successful purchase.
     */
    static MRGSBillingEntities.MRGSBankPurchaseResult loadAndBuy(String billingName, String sku, String type,
                                                                 String unpaidEvent, Runnable payNext) throws Exception {
        MRGSBilling billing = MRGSBilling.getInstance();
        // Fails early if the start picked a different store than the test expects.
        org.junit.Assert.assertEquals(billingName, billing.getBillingName());
        BillingRecorder delegate = new BillingRecorder();
        billing.setDelegate(delegate);
        games.my.mrgs.MRGSUsers.getInstance().setUserId("player-1");
        MRGSBillingEntities.MRGSBankProductsRequest request = new MRGSBillingEntities.MRGSBankProductsRequest();
        request.addItem(sku, type);
        billing.requestProductsInfo(request);
        delegate.await("products");
        org.junit.Assert.assertEquals(sku, delegate.products.get(0).getProducts().get(0).getSku());
        // No payNext has run yet, so the store is expected to answer with unpaidEvent.
        billing.buyItem(sku, "first");
        delegate.await(unpaidEvent);
        // Pays the next purchase only, so only the second buyItem can succeed.
        payNext.run();
        billing.buyItem(sku, "second");
        MRGSBillingEntities.MRGSBankPurchaseResult paid = delegate.await("success");
        org.junit.Assert.assertEquals(sku, paid.getProductIdentifier());
        // Every awaited event has been renamed "heard …", so this checks both the order of the
        // callbacks and that nothing else arrived.
        org.junit.Assert.assertEquals(java.util.Arrays.asList("heard products", "heard " + unpaidEvent, "heard success"), delegate.events);
        return paid;
    }

    /** Waits for the delegate to hear this event, running the main looper meanwhile. */
    MRGSBillingEntities.MRGSBankPurchaseResult await(String event) throws InterruptedException {
        // Polls for up to 30 seconds in 50 ms steps, idling the main looper each time so that
        // callbacks posted there get to run.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) {
                int index = events.indexOf(event);
                if (index >= 0) {
                    // Marking the event heard means a later wait for the same name finds the next
                    // occurrence rather than this one.
                    events.set(index, "heard " + event);
                    // Product and restore events carry no purchase, so null is returned; "products
                    // error" also starts with "products" and returns null.
                    return event.startsWith("products") || event.equals("restored") ? null : purchases.get(index);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("The delegate didn't hear " + event + "; it heard " + events);
    }

    /**
     * Appending to all three lists under the events lock keeps their indexes aligned while await
     * reads them.
     */
    private void add(String event, MRGSBillingEntities.MRGSBankProductsResponse response, MRGSBillingEntities.MRGSBankPurchaseResult result) {
        synchronized (events) {
            events.add(event);
            products.add(response);
            purchases.add(result);
        }
    }

    @Override
    public void onReceiveProductsResponse(MRGSBillingEntities.MRGSBankProductsResponse response) {
        add("products", response, null);
    }

    @Override
    public void onReceiveProductsError(MRGSBillingEntities.MRGSBankProductsResponse response) {
        add("products error", response, null);
    }

    @Override
    public void onReceiveSuccessfulPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result) {
        add("success", null, result);
    }

    @Override
    public void onReceiveFailedPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result) {
        add("failed", null, result);
    }

    @Override
    public void onReceiveCancelledPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result) {
        add("cancelled", null, result);
    }

    @Override
    public void onReceivePendingPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result) {
        add("pending", null, result);
    }

    @Override
    public void onTransactionsRestoreCompleted() {
        add("restored", null, null);
    }
}
