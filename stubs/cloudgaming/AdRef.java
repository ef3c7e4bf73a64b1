// Stand-in for Facebook cloud gaming's start (the cloud-gaming host is not here): ready once
// started.
package cloudgaming;

import android.content.Context;

import com.facebook.FacebookException;

public final class AdRef {
    private static volatile boolean ready;

    private AdRef() {
    }

    public static boolean isReady() {
        return ready;
    }

    public static void start(Context context, int timeoutSeconds) throws FacebookException {
        ready = true;
    }
}
