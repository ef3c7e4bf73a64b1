/*
 * Lets an ANR watchdog send detected ANR errors to Firebase Crashlytics. It checks whether
 * Crashlytics is available by trying to obtain its instance.
 */
package com.evratec.TurboTeam.anr;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import games.my.anrwatchdog.IAnrReporter;
import games.my.anrwatchdog.errors.ANRError;

public class CrashlyticsAnrReporter implements IAnrReporter {
    @Override
    public boolean isActive() {
        // Any throwable from getInstance marks the reporter inactive rather than propagating.
        try {
            FirebaseCrashlytics.getInstance();
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    @Override
    public void report(ANRError error) {
        try {
            FirebaseCrashlytics.getInstance().recordException(error);
        } catch (Throwable th) {
            Log.e("ANR WatchDog", "Failed to record ANR", th);
        }
    }
}
