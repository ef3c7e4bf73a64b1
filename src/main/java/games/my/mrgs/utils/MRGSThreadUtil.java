package games.my.mrgs.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.optional.Consumer;
import games.my.mrgs.utils.optional.Optional;

/**
 * The SDK's threads: a pool for background work, a serial executor and the UI thread.
 */
public final class MRGSThreadUtil {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private MRGSThreadUtil() {
    }

    @NonNull
    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    /**
     * One thread, so tasks run one after another in the order they come.
     */
    @NonNull
    public static ExecutorService getSerialExecutor() {
        return SERIAL_EXECUTOR;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void invokeInBackground(@NonNull Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * Runs the task in the background and hands its result (empty when it failed or gave null)
     * to the consumer on the UI thread.
     */
    public static <T> void invokeInBackground(@NonNull Callable<T> task, @NonNull Consumer<Optional<T>> result) {
        EXECUTOR.execute(() -> {
            T value = null;
            try {
                value = task.call();
            } catch (Exception e) {
                MRGSLog.error("MRGSThreadUtil background task failed", e);
            }
            final Optional<T> optional = Optional.ofNullable(value);
            invokeInUiThread(() -> result.accept(optional));
        });
    }

    /**
     * Posts the action to the UI thread, even from it.
     */
    public static void invokeInUiThread(@NonNull Runnable action) {
        UI_HANDLER.post(action);
    }

    /**
     * Runs the action now on the UI thread, else posts it there.
     */
    public static void runOnUiThread(@NonNull Runnable action) {
        if (isMainThread()) {
            action.run();
        } else {
            UI_HANDLER.post(action);
        }
    }

    /**
     * Sleeps; an interruption ends the sleep early and keeps the thread's interrupt flag.
     */
    public static void sleepSilently(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
