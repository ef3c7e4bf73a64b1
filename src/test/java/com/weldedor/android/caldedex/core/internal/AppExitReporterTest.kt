/*
 * Checks that the exit reporter, asked for the crash kind, returns the newest recorded crash and
 * passes over a later user-requested exit.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder

/** The app status's exit reason is the newest of the system's recorded exits of the tracked kind. */
@RunWith(RobolectricTestRunner::class)
class AppExitReporterTest {

    @Test
    fun theNewestCrashIsPickedOverALaterUserExit() {
        val application = RuntimeEnvironment.getApplication()
        val activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Adds a foreground exit record for this app's process to the shadow activity manager,
        // with the given reason and timestamp.
        fun exit(reason: Int, timestamp: Long) = shadowOf(activityManager).addApplicationExitInfo(
            ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(application.packageName)
                .setReason(reason)
                .setTimestamp(timestamp)
                .setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                .build(),
        )
        exit(ApplicationExitInfo.REASON_CRASH, 100)
        exit(ApplicationExitInfo.REASON_CRASH_NATIVE, 200)
        // At timestamp 300 this is the newest exit of all. The expected result is still the native
        // crash at 200, because this exit is not of the crash kind.
        exit(ApplicationExitInfo.REASON_USER_REQUESTED, 300)

        val exit = AppExitReporter(application).getExitReason(ExitReasonType.CRASH)

        // The expected key joins the reason and the importance: native crash, foreground.
        assertEquals("crash_native_foreground", exit?.reasonKey())
    }
}
