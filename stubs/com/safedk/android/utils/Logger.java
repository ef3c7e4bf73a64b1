// Stand-in for SafeDK's logger (AppLovin's SDK-monitoring instrumentation, which its build tool
// injects into apps): the debugging suite's start-activity helper writes one line through it.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
