package games.my.mrgs.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.MRGSUsers;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.authentication.mygames.internal.MarketLoginActivity;
import games.my.mrgs.backend.ServicesBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hub opens in the browser at the signed link the SDK builds; a page a store link kept
 * (through MarketLoginActivity) is opened once in its place, then dropped; a link that redirects
 * hands the user's id to MY.GAMES pages alone.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGamesHubTest {
    private static Uri openedHub(Application app) throws InterruptedException {
        MRGSMyGames.getInstance().openHub();
        java.util.concurrent.atomic.AtomicReference<Intent> opened = new java.util.concurrent.atomic.AtomicReference<>();
        MyGamesLoginTest.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction()) && next.getComponent() == null) opened.set(next);
            return opened.get();
        });
        return opened.get().getData();
    }

    private static Uri redirected(Application app, String target) {
        shadowOf(app).clearNextStartedActivities();
        Uri link = Uri.parse("com.evratec.TurboTeam://redirect").buildUpon().appendQueryParameter("uri", target).build();
        Robolectric.buildActivity(MarketLoginActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        return shadowOf(app).getNextStartedActivity().getData();
    }

    @Test
    public void hubOpensAndKeptPageOpensOnce() throws Exception {
        AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        Uri hub = openedHub(app);
        assertEquals("https://" + ServicesBackend.start().host() + "/pub/mygamesHub.php", hub.buildUpon().clearQuery().build().toString());
        assertEquals("4103", hub.getQueryParameter("appId"));
        assertEquals(32, hub.getQueryParameter("hash").length());

        // A store link with a hub page: the page is kept and the game is started.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.evratec.TurboTeam://hub?content=shop&additional=tab%3Dgems"));
        Robolectric.buildActivity(MarketLoginActivity.class, link).setup();
        assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        String kept = Uri.decode(openedHub(app).getQueryParameter("path"));
        assertTrue(kept, kept.contains("content=shop") && kept.contains("tab=gems"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(String.valueOf(openedHub(app).getQueryParameter("path")).contains("shop"));

        // A store link that redirects: the user's id goes to MY.GAMES pages alone.
        MRGSUsers.getInstance().setUserId("player-1");
        assertEquals("player-1", redirected(app, "https://account.my.games/shop").getQueryParameter("userId"));
        Uri outside = redirected(app, "https://example.org/page");
        assertEquals("example.org", outside.getHost());
        assertNull(outside.getQueryParameter("userId"));
    }
}
