/*
 * Starts the SDK with a billing substitution of "store" and checks that no store is picked, so
 * every billing call is answered as unavailable. The availability check is asserted right after
 * the call, so its answer must arrive during it. The product and purchase answers are awaited
 * through the recording delegate.
 */
package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evratec.TurboTeam.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A start whose billing is another module's (a substitution other than the web checkout) picks no
 * store: the billing stays UninitializedBilling, which answers that billing is not available.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingStartTest {
    @Test
    public void withoutAStoreEveryCallAnswersNotAvailable() throws Exception {
        BillingRecorder.startApp(new JSONObject().put("billingSubstitution", "store"));
        MRGSBilling billing = MRGSBilling.getInstance();
        BillingRecorder delegate = new BillingRecorder();
        billing.setDelegate(delegate);

        // "unknown" is the name reported when no store was picked.
        assertEquals("unknown", billing.getBillingName());
        AtomicReference<Boolean> available = new AtomicReference<>();
        billing.isBillingAvailable(AppHost.controller.get(), available::set);
        assertFalse(available.get());
        billing.requestProductsInfo(new MRGSBillingEntities.MRGSBankProductsRequest());
        delegate.await("products error");
        assertEquals("billing wasn't initialized", delegate.products.get(0).getError().getErrorText());
        billing.buyItem("gems");
        // The failed purchase result comes back from await, and its error must carry the same text
        // as the product error.
        assertEquals("billing wasn't initialized", delegate.await("failed").getError().getErrorText());
    }
}
