// Stand-in for Mintegral's ad SDK (MBridge), which is not served here: it keeps the do-not-track
// status it is given, in the app's preferences, and logs it.
package com.mbridge.msdk.out;

import android.content.Context;
import android.util.Log;

public final class MBridgeSDK {
    MBridgeSDK() {
    }

    public void setDoNotTrackStatus(Context context, boolean doNotTrack) {
        context.getSharedPreferences("mbridge", Context.MODE_PRIVATE).edit().putBoolean("doNotTrack", doNotTrack).apply();
        Log.i("Mintegral", "do not track: " + doNotTrack);
    }
}
