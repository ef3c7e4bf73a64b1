package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evratec.TurboTeam.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.backend.ServicesBackend;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.utils.TransferUtils;

/**
 * The JSON API's transport from the start: the OAuth token is fetched and sent as the bearer, a
 * request made while the server is down is kept and sent once it is up, and a request the server
 * fails is sent again with the failure's reason.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    @Test
    public void bearerKeptRequestsAndRetry() throws Exception {
        ServicesBackend backend = ServicesBackend.start();
        AppHost.start();

        // The config request at start carries the token that oauth/token/ issued.
        ServicesBackend.Received config = Backend.await("/config", null, 30000);
        Backend.await("/oauth/token/", null, 0);
        assertTrue(config.headers.get("authorization").startsWith("Bearer "));
        assertEquals(200, config.code);

        // Down: the metric is flushed when the app stops, fails, and is kept.
        backend.setDown(true);
        MRGSMetrics.addMetric(7, 1, 0, 42);
        AppHost.controller.pause().stop();
        Thread.sleep(2000);
        assertTrue(backend.received().stream().noneMatch(r -> r.body.contains("\"objectId\":42")));
        // Up again, the server fails it once; the retry names the failure.
        backend.failNext("/event/metrics/add/", 1);
        backend.setDown(false);
        AppHost.controller.start().resume();
        ServicesBackend.Received failed = Backend.await(r -> r.path.contains("/event/metrics/add/") && r.body.contains("\"objectId\":42"), 60000);
        assertEquals(503, failed.code);
        ServicesBackend.Received retry = Backend.await(r -> r.body.equals(failed.body) && r.code == 200, 30000);
        assertTrue(retry.headers.get("mrgs-previous-request-fail-reason").startsWith("code: 503"));
    }

    @Test
    public void requestWithAnEmptyQueryValueIsConvertedForTheDelegate() {
        HttpRequest request = new HttpRequest.Builder().url("https://h/api/4103/event/custom/?k=").get().build();
        assertEquals("", TransferUtils.toMRGSMap(request).getFromPath("params", "GET", "k"));
    }
}
