/*
 * Registers a browser activity for http VIEW intents, so the login goes to a custom tab. The test
 * then follows by hand the intents the login starts: the tab's host activity, then the login page
 * it opens. After the backend completes the login, the host is recreated and the success redirect
 * arrives as a new intent, which must still reach the game's callback.
 */
package games.my.mrgs.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.authentication.mygames.internal.ui.CustomTabMainActivity;
import games.my.mrgs.backend.ServicesBackend;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * With a browser on the device, the MY.GAMES login opens in a custom tab, and the login page's
 * redirect to the app's own scheme hands the credentials to the game, also when the host activity
 * was restored meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGamesCustomTabLoginTest {
    @Test
    public void loginInCustomTab() throws Exception {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        // The package manager first learns of the activity; the filter below makes it answer
        // browsable, default http VIEW intents.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        Activity game = AppHost.start();
        ServicesBackend.start().routePlaceholderHosts();

        AtomicReference<MRGSCredentials> result = new AtomicReference<>();
        MRGSMyGames.getInstance().login(game, new MRGSLoginCallback() {
            public void onSuccess(MRGSCredentials credentials) {
                result.set(credentials);
            }

            public void onError(games.my.mrgs.MRGSError error) {
            }
        });
        Intent host = shadowOf(game).getNextStartedActivity();
        assertEquals(CustomTabMainActivity.class.getName(), host.getComponent().getClassName());
        ActivityController<CustomTabMainActivity> tab = Robolectric.buildActivity(CustomTabMainActivity.class, host).setup();
        Intent page = shadowOf(tab.get()).getNextStartedActivity();
        // support_scheme%3D1 is support_scheme=1 percent-encoded, so it sits inside an encoded
        // parameter of the page URL.
        assertTrue(page.getDataString(), page.getDataString().contains("support_scheme%3D1"));

        String success = MyGamesLoginTest.completeLogin(page.getDataString(), "mg-9");
        // The success redirect uses the app's own scheme, which sends it back to the host
        // activity.
        assertTrue(success, success.startsWith("mygms-com.evratec.TurboTeam://"));
        // While the user is in the tab, the system recreates the host activity from its saved state.
        tab.recreate();
        // The redirect reaches the recreated instance, so the pending login and its callback must
        // survive the recreation.
        tab.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(success)));
        assertEquals("mg-9", MyGamesLoginTest.await(result::get).getUserId());
    }
}
