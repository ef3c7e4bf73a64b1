// Stand-in for Play Games Services v2's start: there is nothing to start in the in-memory game.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
    }
}
