/*
 * Sets a user id, marks the user as a cheater and sends JSON data, then finds each call on the
 * backend's /pub/api.php by name. The login must carry the id and the cheater call its comment.
 * The data call must carry the user id and the JSON string under the key jsonDada.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;

import com.evratec.TurboTeam.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import games.my.mrgs.MRGSUsers;

/**
 * The user's id, a cheater mark and the user's JSON data reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    @Test
    public void usersReachTheServer() throws Exception {
        AppHost.start();

        MRGSUsers.getInstance().setUserId("player-1");
        MRGSUsers.getInstance().markUserAsCheater(5, 6, "speed");
        MRGSUsers.getInstance().sendUserJsonData("{\"coins\":10}");

        JSONObject login = new JSONObject(Backend.await("/pub/api.php", "userLogin", 30000).body);
        assertEquals("player-1", login.getJSONObject("user").getString("userId"));
        JSONObject cheater = new JSONObject(Backend.await("/pub/api.php", "userCheater", 30000).body);
        assertEquals("speed", cheater.getJSONObject("params").getString("comment"));
        JSONObject data = new JSONObject(Backend.await("/pub/api.php", "userJsonData", 30000).body);
        assertEquals("player-1", data.getString("userId"));
        // The data arrives as a string rather than a nested object, so it is compared character
        // for character.
        assertEquals("{\"coins\":10}", data.getString("jsonDada"));
    }
}
