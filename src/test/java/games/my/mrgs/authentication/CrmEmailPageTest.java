/*
 * Subscribes a player by e-mail and waits until the SDK starts the MY.GAMES subscription activity,
 * then builds that activity and reads the URL its web view loaded. The test calls the page's
 * JavaScript bridge for Continue through reflection, presses back, and expects the cancelled
 * answer. Finally, it waits for the backend to receive a confirm check that carries the page's
 * session token.
 */
package games.my.mrgs.authentication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.crm.MRGSCRM;
import games.my.mrgs.authentication.crm.MRGSCRMNetwork;
import games.my.mrgs.authentication.mygames.internal.ui.subscription.MyGamesSubscriptionActivity;
import games.my.mrgs.backend.ServicesBackend;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * CRM's e-mail page, in a class of its own so that the app starts once in its JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmEmailPageTest {
    /**
     * The e-mail page: the page's Continue starts the session-token check of the page's session,
     * and the user closing the page answers cancelled.
     */
    @Test
    public void emailPageContinueThenClose() throws Exception {
        Activity activity = AppHost.start();
        ServicesBackend backend = ServicesBackend.start();
        AtomicReference<MRGSError> answer = new AtomicReference<>();
        MRGSCRM.getInstance().subscribe(activity, MRGSCRM.SubscribeParams.newBuilder(MRGSCRMNetwork.MY_GAMES_EMAIL)
                .setUserId("player-2").setEmail("p2@example.com").build(), answer::set);
        AtomicReference<Intent> opened = new AtomicReference<>();
        // Drains started activities until one targets the subscription activity; any others
        // started before it are skipped.
        MyGamesLoginTest.await(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(MyGamesSubscriptionActivity.class.getName())) opened.set(next);
            return opened.get();
        });
        ActivityController<MyGamesSubscriptionActivity> page = Robolectric.buildActivity(MyGamesSubscriptionActivity.class, opened.get()).setup();
        WebView webView = page.get().findViewById(games.my.mrgs.authentication.R.id.web_view);
        Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("p2@example.com", url.getQueryParameter("email"));

        // The bridge object registered under the name MRGS; its onContinuePressed is invoked as
        // the page's script would invoke it.
        Object bridge = shadowOf(webView).getJavascriptInterface("MRGS");
        java.lang.reflect.Method onContinue = bridge.getClass().getDeclaredMethod("onContinuePressed");
        onContinue.setAccessible(true);
        onContinue.invoke(bridge);
        // Idling runs what the Continue call posted to the main looper before the page is closed.
        shadowOf(Looper.getMainLooper()).idle();
        page.get().onBackPressed();
        assertEquals(MRGSAuthenticationError.USER_CANCELED.code, MyGamesLoginTest.await(answer::get).getErrorCode());
        // The session token is read from the loaded page URL, so the check request is matched to
        // this page's own session.
        String session = url.getQueryParameter("session_token");
        MyGamesLoginTest.await(() -> {
            for (ServicesBackend.Received r : backend.received()) {
                if (r.path.endsWith("/myGamesAuth/checkConfirm/") && r.body.contains(session)) return r;
            }
            return null;
        });
    }
}
