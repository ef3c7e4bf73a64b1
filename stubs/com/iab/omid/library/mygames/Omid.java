// Stand-in for the IAB Open Measurement SDK (the ad SDK's partner build, which no registry serves): its
// activation, which the ad SDK's start asks for before it measures ad sessions.
package com.iab.omid.library.mygames;

import android.content.Context;

public final class Omid {
    private static volatile boolean active;

    private Omid() {
    }

    public static void activate(Context context) {
        if (context == null) throw new IllegalArgumentException("Application Context cannot be null");
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
