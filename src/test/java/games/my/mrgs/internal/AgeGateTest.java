/*
 * Drives the age gate through each answer source in turn and checks the response, the kept legal
 * status and the server events. Each check goes through request, which clears two shared
 * references, asks for the age range and waits until the callback fills one of them. The sandbox
 * provider answers first. Replacing it with an empty provider lets the Age Signals fake answer, or
 * fail. A Galaxy Store package with provider version metadata and an Amazon provider then answer
 * for the SAMSUNG and AMAZON gates. At the end the backend must have received the age-gate metric
 * event for the app id.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.evratec.TurboTeam.AppHost;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsResult;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.age.gate.MRGSAgeGate;
import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus;
import games.my.mrgs.age.gate.MRGSAgeRangeResponse;
import games.my.mrgs.age.gate.internal.AgeGateProvider;
import games.my.mrgs.backend.AgeSourceProvider;
import games.my.mrgs.backend.ServicesBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The age gate asks the sandbox app first, then the store's own source (Google Play's Age
 * Signals, Galaxy Store's and Amazon Appstore's providers); the legal status is kept, a source's
 * error reaches the caller, and the age-gate events reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AgeGateTest {
    /**
     * Shared by every request; the callback sets both, and the wait ends once either is non-null.
     */
    private final AtomicReference<MRGSAgeRangeResponse> response = new AtomicReference<>();
    private final AtomicReference<MRGSError> error = new AtomicReference<>();

    /**
     * Clearing both references first keeps an earlier answer from ending the wait at once.
     * Backend.await serves only as a looper-draining poll with a 10-second limit.
     */
    private void request(Activity activity, MRGSAgeGate gate) throws Exception {
        response.set(null);
        error.set(null);
        gate.requestAgeRange(activity, (r, e) -> {
            response.set(r);
            error.set(e);
        });
        Backend.await(r -> response.get() != null || error.get() != null, 10000);
    }

    /**
     * Registers a new provider under the authority with Robolectric's content resolver and returns
     * it, so the test can set its answer.
     */
    private static AgeSourceProvider source(String authority) {
        AgeSourceProvider provider = new AgeSourceProvider();
        ShadowContentResolver.registerProviderInternal(authority, provider);
        return provider;
    }

    @Test
    public void ageRangeFromEachSource() throws Exception {
        Activity activity = AppHost.start();
        MRGSAgeGate gate = MRGSAgeGate.getInstance();
        // The app id 4103 set here is the one the final metric request must carry.
        gate.setUp(activity, "4103", "turboteam-game-secret");
        AgeSourceProvider sandbox = source("mrgs_app_age_gate_sandbox");

        // Arguments are status, lower age, upper age, install id and user id, as the later getters
        // on each answer show.
        sandbox.answer("VERIFIED", 18, null, "sandbox-install", null);
        request(activity, gate);
        assertEquals(MRGSAgeRangeLegalStatus.VERIFIED, response.get().getUserLegalStatus());
        assertEquals("sandbox-install", response.get().getInstallId());
        // The kept legal status is JSON whose status field holds the lowercase status name.
        assertEquals("verified", new JSONObject(MRGS.getAgeGateLegalStatus()).getString("status"));

        // Without the sandbox's data, Google Play answers.
        ShadowContentResolver.registerProviderInternal("mrgs_app_age_gate_sandbox", new AgeSourceProvider());
        // The lower age 13 given here is what getAgeLower must return.
        AgeSignalsManager.setResult(new AgeSignalsResult(1, 13, 15, "play-install", null));
        request(activity, gate);
        assertEquals(MRGSAgeRangeLegalStatus.SUPERVISED, response.get().getUserLegalStatus());
        assertEquals(Integer.valueOf(13), response.get().getAgeLower());
        assertEquals("supervised", new JSONObject(MRGS.getAgeGateLegalStatus()).getString("status"));

        // An Age Signals error reaches the caller as an MRGSError with the same code, -9, and a
        // null response.
        AgeSignalsManager.setError(new AgeSignalsException(-9, "the app is not owned"));
        request(activity, gate);
        assertNull(response.get());
        assertEquals(-9, error.get().getErrorCode());

        // Galaxy Store (4.6.03.1 or later) and Amazon Appstore answer through their providers.
        PackageInfo store = new PackageInfo();
        // Installs a Galaxy Store package with the provider version in its metadata, so the
        // SAMSUNG gate finds the store and its provider.
        store.packageName = "com.sec.android.app.samsungapps";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        store.applicationInfo.metaData = new Bundle();
        store.applicationInfo.metaData.putFloat("com.sec.android.app.samsungapps.AccountabilityActProvider.version", 1f);
        shadowOf(activity.getPackageManager()).installPackage(store);
        source("com.sec.android.app.samsungapps.provider.ASAA").answer("SUPERVISED_APPROVAL_DENIED", 10, 12, "galaxy-install", null);
        // AgeGateProvider.of supplies the platform's own gate in place of the shared instance.
        request(activity, AgeGateProvider.of(MRGSPlatform.SAMSUNG));
        assertEquals(MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED, response.get().getUserLegalStatus());
        assertEquals(Integer.valueOf(12), response.get().getAgeUpper());

        // Only a user id is given, so the AMAZON answer is checked by getUserId.
        source("amzn_test_appstore").answer("VERIFIED", 21, null, null, "amazon-user");
        request(activity, AgeGateProvider.of(MRGSPlatform.AMAZON));
        assertEquals("amazon-user", response.get().getUserId());

        // Waits for a gdprMetric.php request whose body has event number 101, then checks it names
        // the app id set up earlier.
        ServicesBackend.Received events = Backend.await(r -> r.path.endsWith("pub/gdprMetric.php") && r.body.contains("\"eventNumber\":101"), 10000);
        assertTrue(events.body, events.body.contains("\"appId\":\"4103\""));
    }
}
