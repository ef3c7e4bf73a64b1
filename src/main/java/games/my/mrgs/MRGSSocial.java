package games.my.mrgs;

import android.os.Bundle;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.MRGSTransferManager;

/**
 * Tells the server of the social networks the user logs in with and of the user's profile there.
 */
public final class MRGSSocial {

    private MRGSSocial() {
    }

    public static void onLogin(@NonNull String social) {
        MRGSMap post = new MRGSMap("social", social);
        post.put("userId", MRGSUsers.getInstance().getCurrentUserIdOptional().orElse(""));
        send("socialLogin", post);
    }

    /**
     * The bundle's values go as text, under their keys.
     */
    public static void setUserInfo(@NonNull Bundle userInfo) {
        MRGSMap info = new MRGSMap();
        for (String key : userInfo.keySet()) {
            Object value = userInfo.get(key);
            if (value != null) {
                info.put(key, value.toString());
            }
        }
        send("socialUserInfo", new MRGSMap("info", info));
    }

    private static void send(String action, MRGSMap post) {
        MRGSMap request = new MRGSMap();
        request.put("GET", new MRGSMap("action", action));
        request.put("POST", post);
        MRGSTransferManager.addToSendingBuffer(request);
    }
}
