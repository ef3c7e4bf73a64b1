/*
 * Runs one region-availability request for store country DE after telling ServicesBackend to open
 * the web checkout there, and checks the answer the callback gets. The callback stores its two
 * arguments in atomic references. The test polls those references while draining Robolectric's
 * main looper, so the request's main-thread work can run and deliver the result.
 */
package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.MRGSError;
import games.my.mrgs.backend.ServicesBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The web checkout's region availability, as the server answers it for the game's own store
 * country (payments/mygames/availability).
 */
@RunWith(RobolectricTestRunner.class)
public class MyGamesRegionTest {
    @Test
    public void regionAvailabilityIsTheServersAnswer() throws Exception {
        // The backend is primed before the app starts, so the availability request finds the
        // checkout already open for DE.
        ServicesBackend.start().openWebCheckoutIn("DE");
        AppHost.start();
        AtomicReference<MRGSMyGamesBillingRequestRegionResult> result = new AtomicReference<>();
        AtomicReference<MRGSError> error = new AtomicReference<>();

        MRGSMyGamesBilling.getInstance().requestRegionAvailability(
                MRGSMyGamesBillingRequestRegionParams.builder().setStoreCountryCode("DE").build(),
                (region, failure) -> {
                    error.set(failure);
                    result.set(region);
                });
        // Polls at most 600 times, 50 ms apart (about 30 seconds), and stops as soon as either
        // reference is set; if neither is set, the isAvailable assertion fails with a
        // NullPointerException.
        for (int i = 0; i < 600 && result.get() == null && error.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // A null error rules out a failed request before the answer's fields are checked.
        assertNull(error.get());
        assertTrue(result.get().isAvailable());
        assertEquals("DE", result.get().getCountryCode());
        assertEquals(MRGSMyGamesBillingRequestRegionResult.AvailabilityDecision.CUSTOM_STORE, result.get().getAvailabilityDecision());
    }
}
