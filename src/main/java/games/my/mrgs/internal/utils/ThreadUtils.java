/*
 * Static pass-throughs to MRGSThreadUtil, so internal code names one class. Each method only
 * forwards its argument and returns the result, so every threading rule lives in MRGSThreadUtil.
 */
package games.my.mrgs.internal.utils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.concurrent.Executor;

import games.my.mrgs.utils.MRGSThreadUtil;

/**
 * The SDK's internal name for MRGSThreadUtil.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static void invokeInBackground(@NonNull Runnable task) {
        MRGSThreadUtil.invokeInBackground(task);
    }

    public static void runOnUiThread(@NonNull Runnable action) {
        MRGSThreadUtil.runOnUiThread(action);
    }

    @NonNull
    public static Executor getSerialExecutor() {
        return MRGSThreadUtil.getSerialExecutor();
    }

    /**
     * The name differs from the target's sleepSilently, but nothing is added around the call.
     */
    public static void sleepSafe(long millis) {
        MRGSThreadUtil.sleepSilently(millis);
    }

    public static boolean isMainThread() {
        return MRGSThreadUtil.isMainThread();
    }
}
