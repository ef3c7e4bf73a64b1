package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evratec.TurboTeam.AppHost;

import games.my.mrgs.internal.MRGSUsersImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The game sets and clears its user; the user is kept, and the modules hear of each change
 * through the users' change event.
 */
@RunWith(RobolectricTestRunner.class)
public class MRGSUsersTest {

    @Test
    public void setUserIdKeepsTheUserAndLogoutClearsIt() throws Exception {
        AppHost.start();
        MRGSUsers users = MRGSUsers.getInstance();
        MRGSUsersImpl impl = (MRGSUsersImpl) users;

        users.setUserId("player-7");

        assertEquals("player-7", users.getCurrentUserId());
        assertEquals("player-7", users.getCurrentUser().getUserId());
        assertEquals(Collections.singletonList("player-7"), impl.getOnUserChangedEvent().getReplayCache());

        users.logoutCurrentUser();

        assertNull(users.getCurrentUserId());
        assertNull(users.getCurrentUser());
        assertEquals(Collections.singletonList(null), impl.getOnUserChangedEvent().getReplayCache());
    }
}
