package games.my.mrgs.internal;

import com.evratec.TurboTeam.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGService;
import games.my.mrgs.backend.ServicesBackend;

/**
 * On the SDK's own hosts, with the main host down, the fastest reachable host is found and the
 * requests go to it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostFailoverTest {
    @Test
    public void requestsGoToTheReserveHost() throws Exception {
        ServicesBackend.start().routePlaceholderHosts("main-host.example", "main-host-api.example");
        AppHost.start();
        // Back to the SDK's own hosts.
        MRGService.getInstance().setHost("");

        Backend.await(r -> "reserve-host.example".equals(r.host) && r.path.endsWith("/country2"), 30000);
        MRGSMetrics.addMetric(3, 1, 0, 9);
        Thread.sleep(1000);
        AppHost.controller.pause().stop();
        Backend.await(r -> "reserve-host-api.example".equals(r.host) && r.body.contains("\"objectId\":9"), 30000);
    }
}
