/*
 * Runs the geo-IP fetcher and the host checker against the fake services backend, each reporting
 * through its callback. The country returned is expected to match the default locale's country.
 * Checking one https URL built from the backend's host should report that single host and no
 * unreachable ones.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evratec.TurboTeam.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import games.my.mrgs.MRGSGeoIpInfo;
import games.my.mrgs.MRGSHostChecker;
import games.my.mrgs.backend.ServicesBackend;
import games.my.mrgs.internal.hostchecker.HostChecker;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The geo-IP lookup and the host check answer from the services' server.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoIpAndHostCheckTest {
    @Test
    public void answersFromTheServer() throws Exception {
        AppHost.start();

        AtomicReference<MRGSGeoIpInfo> info = new AtomicReference<>();
        GeoIpInfoFetcher.getDefault().fetchGeoIpInfo((geoIpInfo, error) -> info.set(geoIpInfo));
        Backend.await(r -> info.get() != null, 30000);
        // The expected country comes from the JVM's default locale rather than a fixed code.
        assertEquals(Locale.getDefault().getCountry(), info.get().getCountry());

        AtomicReference<MRGSHostChecker.HostCheckResult> result = new AtomicReference<>();
        // The scheme and trailing slash turn the backend's bare host name into a full URL for the
        // checker.
        String host = "https://" + ServicesBackend.start().host() + "/";
        new HostChecker().check(Collections.singletonList(host), result::set);
        Backend.await(r -> result.get() != null, 30000);
        assertEquals(1, result.get().getHosts().size());
        assertTrue(result.get().getUnreachableHosts().isEmpty());
    }
}
