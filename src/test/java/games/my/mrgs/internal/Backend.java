/*
 * Polls the ServicesBackend's received requests until one matches, draining Robolectric's main
 * looper before each scan so the app's main-thread work can send requests. Callers also pass
 * predicates that ignore the request and test other state, using it as a general wait.
 */
package games.my.mrgs.internal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import games.my.mrgs.backend.ServicesBackend;

import java.util.function.Predicate;

/**
 * Waits for the services' backend stand-in to receive a request, running the main looper meanwhile
 * so that the app's main-thread work goes on.
 */
final class Backend {
    private Backend() {
    }

    /**
     * Matches a path substring and, unless action is null, the exact action query parameter.
     */
    static ServicesBackend.Received await(String path, String action, long timeoutMs) throws Exception {
        return await(r -> r.path.contains(path) && (action == null || action.equals(r.query.get("action"))), timeoutMs);
    }

    /**
     * Scans at least once even with a zero timeout and sleeps 100 ms between scans. On timeout it
     * throws an AssertionError listing every request received.
     */
    static ServicesBackend.Received await(Predicate<ServicesBackend.Received> wanted, long timeoutMs) throws Exception {
        ServicesBackend backend = ServicesBackend.start();
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            for (ServicesBackend.Received received : backend.received()) {
                if (wanted.test(received)) {
                    return received;
                }
            }
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("The backend got no such request; it got " + backend.received());
    }
}
