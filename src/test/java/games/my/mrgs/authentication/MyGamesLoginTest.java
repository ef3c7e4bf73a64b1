/*
 * Drives the MY.GAMES web-view login from the app's start, against the services backend. It also
 * holds the await, completeLogin and request helpers that the other authentication tests reuse.
 * Each login opens a dialog fragment tagged MRGSMyGames whose view is the web view; the test
 * completes the login at the backend, then hands the success URL to the web view client as a
 * redirect. One callback stores either the credentials or the error in one reference, which is
 * reset to null before each new login so await waits for the fresh answer.
 */
package games.my.mrgs.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.MRGSError;
import games.my.mrgs.backend.ServicesBackend;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.authentication.mygames.internal.MyGamesImpl;
import games.my.mrgs.internal.MRGSDefine;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The MY.GAMES login in the web view, from the app's start: the credentials reach the game, the
 * user and token are kept across a restart, an expiring token is refreshed, logout clears them,
 * a login the user closes answers cancelled, and a token that the redirect carries percent-encoded
 * reaches the game whole.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGamesLoginTest {
    /**
     * Holds an MRGSCredentials on success or an MRGSError on failure; each caller casts to the
     * type it expects.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    private final MRGSLoginCallback callback = new MRGSLoginCallback() {
        @Override
        public void onSuccess(MRGSCredentials credentials) {
            result.set(credentials);
        }

        @Override
        public void onError(MRGSError error) {
            result.set(error);
        }
    };

    /**
     * Polls up to 300 rounds of 50 ms, about 15 seconds, idling the main looper each round. It
     * fails if the value stays null, so callers always get a non-null result.
     */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 300 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(value.get());
        return value.get();
    }

    /** The page the user completes: the login's redirect, then the server's redirect to the success page. */
    static String completeLogin(String pageUrl, String user) throws Exception {
        String redirect = ServicesBackend.start().completeLogin(pageUrl, user, "Racer");
        // Opens the redirect with no proxy and with redirect following off, so the 302's Location
        // header, the success page URL, can be read instead of followed.
        HttpURLConnection connection = (HttpURLConnection) new URL(redirect).openConnection(java.net.Proxy.NO_PROXY);
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    private WebView loginPage(Activity activity) {
        MRGSMyGames.getInstance().login(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();
        // The page is a dialog fragment tagged MRGSMyGames; the idle before this lets the login's
        // posted work show it.
        DialogFragment page = (DialogFragment) activity.getFragmentManager().findFragmentByTag("MRGSMyGames");
        return (WebView) page.getView();
    }

    @Test
    public void loginKeepsRefreshesAndLogsOut() throws Exception {
        Activity activity = AppHost.start();
        ServicesBackend backend = ServicesBackend.start();
        backend.routePlaceholderHosts();
        // A short token lifetime makes the stored token count as close to expiry when it is read
        // back after the restart.
        backend.setAccountTokenLifetime(60);
        MRGSMyGames myGames = MRGSMyGames.getInstance();

        WebView page = loginPage(activity);
        String pageUrl = shadowOf(page).getLastLoadedUrl();
        assertTrue(pageUrl, pageUrl.startsWith("https://account.my.games/oauth2/?client_id=turboteam-mygames"));
        String success = completeLogin(pageUrl, "mg-42");
        // Returning true means the client claims the success redirect and the web view does not
        // load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request(success)));

        MRGSCredentials credentials = (MRGSCredentials) await(result::get);
        // The nickname Racer and the user id were the ones given to the backend in completeLogin.
        assertEquals("Racer", credentials.getUser().getNickName());
        assertEquals("mg-42", credentials.getUserId());
        String token = credentials.getAccessToken().getAccessToken();
        assertTrue(myGames.isLoggedIn());

        // A restart: the user and the token come back from storage, and the token, close to its
        // expiry, is refreshed at the server.
        String key = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS);
        // A new instance built with the same app id, key and auth params reads back what the first
        // one stored.
        MyGamesImpl restarted = new MyGamesImpl("4103", key, MRGSMyGamesAuthParams.init("turboteam-mygames"));
        assertEquals("mg-42", restarted.getCurrentUser().getUserId());
        AtomicReference<MRGSAccessToken> refreshed = new AtomicReference<>();
        restarted.getAccessToken((t, e) -> refreshed.set(t));
        assertNotEquals(token, await(refreshed::get).getAccessToken());
        // Also checks that the refresh reached the backend's token endpoint.
        backend.await("/oauth2/token/", null, 1000);

        restarted.logout();
        // A fresh instance after logout finds no user, so logout cleared the stored state as well
        // as the in-memory one.
        assertFalse(new MyGamesImpl("4103", key, MRGSMyGamesAuthParams.init("turboteam-mygames")).isLoggedIn());

        // The user closes the login page.
        result.set(null);
        page = loginPage(activity);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("MRGSMyGames");
        // Cancelling the dialog directly plays the user dismissing the login page.
        dialog.onCancel(dialog.getDialog());
        assertEquals(MRGSAuthenticationError.USER_CANCELED.code, ((MRGSError) await(result::get)).getErrorCode());

        // The server's token ends in base64 padding, which its redirect carries as %3D%3D.
        backend.setAccountTokenPadded(true);
        result.set(null);
        page = loginPage(activity);
        success = completeLogin(shadowOf(page).getLastLoadedUrl(), "mg-43");
        // The encoded padding is followed by another parameter, so decoding must keep the ==
        // inside the token value.
        assertTrue(success, success.contains("%3D%3D&"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request(success));
        credentials = (MRGSCredentials) await(result::get);
        assertEquals("mg-43", credentials.getUserId());
        assertTrue(credentials.getAccessToken().getAccessToken().endsWith("=="));
    }

    /**
     * Builds a main-frame GET request marked as a redirect, with no gesture and no headers, in the
     * form the web view passes to shouldOverrideUrlLoading.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return true;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
