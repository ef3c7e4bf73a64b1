/*
 * Exercises the MRGSDidomi wrapper against the Didomi fake. With the fake unreachable and a short
 * init timeout, the listener hears TIMEOUT and the core's consent stream replays it. After three
 * seconds of looper time, the retry makes Didomi ready. The notice and the preferences each open
 * through a proxy activity, which open builds from the intent the game started. Agreeing or saving
 * finishes that activity and changes what the wrapper reports. The core's status is awaited
 * separately from the listener's calls.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.authentication.MyGamesLoginTest;
import games.my.mrgs.didomi.MRGSDidomi;
import games.my.mrgs.didomi.MRGSDidomiListener;
import games.my.mrgs.didomi.internal.ui.ProxyNoticeActivity;
import games.my.mrgs.didomi.internal.ui.ProxyPreferenceActivity;
import games.my.mrgs.internal.bus.CoreDelegates;
import games.my.mrgs.internal.bus.data.ConsentStatus;

import io.didomi.sdk.Didomi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Didomi from the game: its setup times out while Didomi's servers are down and is retried; the
 * notice and the preferences open through the proxy activities (the game's activity is no
 * fragment activity); the user's consent is queried and handed on to the services core and the
 * game's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class DidomiTest {
    /**
     * Drains the looper so the game's start request is recorded, checks that the intent targets
     * the expected proxy class, then builds, sets up and returns that proxy from the same intent.
     */
    private static Activity open(Activity game, Class<? extends Activity> proxy) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(proxy.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(proxy, started).setup().get();
    }

    /** The status reaches the services core on a background thread, apart from the game's listener. */
    private static void awaitStatus(ConsentStatus wanted) throws InterruptedException {
        // Polls until the core's onConsentChanged replay cache holds the wanted status.
        MyGamesLoginTest.await(() -> CoreDelegates.INSTANCE.getOnConsentChanged().getReplayCache().contains(wanted) ? wanted : null);
    }

    @Test
    public void setUpShownAndConsentHandedOn() throws Exception {
        Activity game = AppHost.start();
        // Records the listener's calls in order: "consent", or the name of a skip reason.
        List<String> heard = new CopyOnWriteArrayList<>();
        MRGSDidomi didomi = MRGSDidomi.getInstance();
        didomi.setOnDidomiListener(new MRGSDidomiListener() {
            @Override
            public void onReceiveConsentStatus() {
                heard.add("consent");
            }

            @Override
            public void onInitializationSkipped(MRGSDidomi.InitializationSkipReason reason) {
                heard.add(reason.name());
            }
        });

        // With the fake unreachable, setup cannot finish, so the timeout set next fires.
        Didomi.getInstance().setUnreachable("Didomi's servers are down");
        didomi.setInitTimeout(1);
        didomi.setup(game, "didomi-api-key");
        Backend.await(r -> heard.contains("TIMEOUT"), 10000);
        awaitStatus(ConsentStatus.TIMEOUT);

        // Retried 3 s after the error, with the servers back.
        Didomi.getInstance().setUnreachable(null);
        // Three seconds of main-looper time runs the retry scheduled after the error; the extra
        // idle runs anything the retry posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Didomi.getInstance().isReady());
        assertTrue(didomi.shouldUserStatusBeCollected());

        didomi.showNotice(game);
        Activity notice = open(game, ProxyNoticeActivity.class);
        assertTrue(Didomi.getInstance().isNoticeVisible());
        // Agreeing in the fake ends the notice, which must finish the proxy activity and report
        // consent.
        Didomi.getInstance().agreeToAll();
        assertTrue(notice.isFinishing());
        Backend.await(r -> heard.contains("consent"), 10000);
        awaitStatus(ConsentStatus.FINISHED);
        assertTrue(didomi.hasAcceptedAgreement());
        assertTrue(didomi.hasAcceptedPersonalizedAdvertising());
        // Once the user has agreed, no status needs collecting.
        assertFalse(didomi.shouldUserStatusBeCollected());

        didomi.showPreferences(game, MRGSDidomi.Views.SENSITIVE_PERSONAL_INFORMATION);
        Activity preferences = open(game, ProxyPreferenceActivity.class);
        // The SENSITIVE_PERSONAL_INFORMATION view reaches the proxy as the "view" extra in
        // hyphenated lowercase.
        assertEquals("sensitive-personal-information", preferences.getIntent().getStringExtra("view"));
        assertTrue(Didomi.getInstance().isPreferencesVisible());
        // Saving with only the cookies purpose and the google vendor leaves advertising accepted
        // but personalized advertising not, as the next assertions check.
        Didomi.getInstance().savePreferences(Collections.singleton("cookies"), Collections.singleton("google"));
        assertTrue(preferences.isFinishing());
        assertTrue(didomi.hasAcceptedAdvertising());
        assertFalse(didomi.hasAcceptedPersonalizedAdvertising());
        assertEquals(Boolean.FALSE, didomi.getCurrentUserStatus().getVendors().get("c:googleana-4TXnJigR"));
    }
}
