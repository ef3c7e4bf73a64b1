package games.my.mrgs.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.authentication.crm.MRGSCRM;
import games.my.mrgs.authentication.crm.MRGSCRMNetwork;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.backend.ServicesBackend;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The e-mail subscription page's session-token login: the SDK asks the server to check the
 * session it opened the page with; the server refuses it until the user confirms it in the page,
 * then answers its user, who is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTokenLoginTest {
    @Test
    public void confirmedSessionLogsIn() throws Exception {
        AppHost.start();
        ServicesBackend backend = ServicesBackend.start();
        AtomicReference<MRGSCredentials> subscribed = new AtomicReference<>();
        MRGSMyGames.getInstance().setOnSubscriptionListener(subscribed::set);

        AtomicReference<String> url = new AtomicReference<>();
        MRGSCRM.getInstance().requestSubscriptionUrl(MRGSCRM.SubscriptionUrlParams.newBuilder(MRGSCRMNetwork.MY_GAMES_EMAIL)
                .setUserId("player-1").build(), (link, error) -> url.set(link));
        Uri page = Uri.parse(MyGamesLoginTest.await(url::get));
        assertEquals("/subscription/", page.getPath());
        assertEquals("turboteam-mygames", page.getQueryParameter("client_id"));
        String session = page.getQueryParameter("session_token");
        assertTrue(session, session.endsWith("-player-1"));

        // Not confirmed yet: the server refuses the session.
        ServicesBackend.Received check = MyGamesLoginTest.await(() -> {
            for (ServicesBackend.Received r : backend.received()) {
                if (r.path.endsWith("/myGamesAuth/checkConfirm/") && r.code != 0) return r;
            }
            return null;
        });
        assertEquals(400, check.code);

        backend.confirmSession(session, "mg-7", "Pilot");
        MRGSCredentials credentials = MyGamesLoginTest.await(subscribed::get);
        assertEquals("Pilot", credentials.getUser().getNickName());
        assertTrue(MRGSMyGames.getInstance().isLoggedIn());
    }
}
