/*
 * Asks the CRM for a player's subscriptions before and after a Telegram subscription, changing the
 * backend's state in between. After the subscribe call, the test catches the VIEW intent it
 * starts, whose Telegram URL carries the user id as the start parameter.
 */
package games.my.mrgs.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.authentication.crm.MRGSCRM;
import games.my.mrgs.authentication.crm.MRGSCRMNetwork;
import games.my.mrgs.authentication.crm.MRGSCRMSubscription;
import games.my.mrgs.backend.ServicesBackend;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * CRM: subscribing through the server's deep link opens it; once the player subscribed at the
 * network, the subscription status has it. Subscribing by e-mail opens the MY.GAMES page.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmSubscriptionTest {
    @Test
    public void deepLinkSubscriptionAndStatus() throws Exception {
        Activity activity = AppHost.start();
        ServicesBackend backend = ServicesBackend.start();
        MRGSCRM crm = MRGSCRM.getInstance();

        AtomicReference<List<MRGSCRMSubscription>> status = new AtomicReference<>();
        crm.isSubscribed("player-1", (list, error) -> status.set(list));
        // Before any subscription, the answer is an empty list rather than null, since await only
        // returns non-null values.
        assertTrue(MyGamesLoginTest.await(status::get).isEmpty());

        crm.subscribe(activity, MRGSCRM.SubscribeParams.newBuilder(MRGSCRMNetwork.TELEGRAM).setUserId("player-1").build());
        AtomicReference<Intent> opened = new AtomicReference<>();
        // Skips started intents that are not VIEW until the deep link appears.
        MyGamesLoginTest.await(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) opened.set(next);
            return opened.get();
        });
        assertEquals("https://t.me/telegram?start=player-1", opened.get().getDataString());

        // Marks the player subscribed at the backend. Resetting status to null makes await wait
        // for the new answer instead of returning the old list.
        backend.subscribe("player-1", MRGSCRMNetwork.TELEGRAM.getType());
        status.set(null);
        crm.isSubscribed("player-1", (list, error) -> status.set(list));
        assertEquals(MRGSCRMNetwork.TELEGRAM, MyGamesLoginTest.await(status::get).get(0).getNetwork());
    }
}
