/*
 * Exercises the ANR watchdog under Robolectric by blocking the main looper with a six-second sleep
 * and reading what Crashlytics recorded. The first test lets the looper answer for 5.5 s with no
 * report, then holds the main thread. It expects one ANRError of at least 4.5 s whose stack holds
 * holdMainThread and whose cause names the main thread. The second builds a WatchDog with short
 * times and captures the error through its handler. The third saves an ANR with Dumper, then
 * expects it reported at start and removed from storage.
 */
package games.my.anrwatchdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evratec.TurboTeam.AppHost;

import games.my.anrwatchdog.errors.ANRError;
import games.my.anrwatchdog.errors.SerializedStackTrace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnrWatchdogTest {
    /**
     * Exceptions are counted before a test acts, so only those recorded after that index are
     * returned, and only ANRErrors.
     */
    private List<ANRError> anrsSince(int count) {
        List<Throwable> all = FirebaseCrashlytics.getInstance().getRecordedExceptions();
        return all.subList(count, all.size()).stream()
            .filter(t -> t instanceof ANRError).map(t -> (ANRError) t).collect(Collectors.toList());
    }

    /** Runs the main looper for the given time, as a main thread that answers in time does. */
    private static void answerFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Draining the looper every 20 ms runs any task posted to the main thread within about
            // that time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void holdMainThread() throws InterruptedException {
        // Six seconds is well past the 4.5 s the first test expects as the reported duration.
        Thread.sleep(6000);
    }

    @Test
    public void heldMainThreadIsReportedWithItsStackAndAnsweringOneIsNot() throws Exception {
        AppHost.start();
        int before = FirebaseCrashlytics.getInstance().getRecordedExceptions().size();

        answerFor(5500);
        assertEquals(0, anrsSince(before).size());

        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                holdMainThread();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // idle runs the posted task on this thread, so the test blocks here for the full six
        // seconds while the watchdog thread watches.
        shadowOf(Looper.getMainLooper()).idle();
        answerFor(300);

        List<ANRError> reported = anrsSince(before);
        assertEquals(1, reported.size());
        ANRError error = reported.get(0);
        assertTrue(error.getDurationMs() >= 4500);
        assertTrue(Arrays.stream(error.getStackTrace())
            .anyMatch(frame -> frame.getMethodName().equals("holdMainThread")));
        assertTrue(error.getCause().getMessage().startsWith(Looper.getMainLooper().getThread().getName()));
    }

    @Test
    public void watchdogWithoutAThreadPrefixReportsTheMainThreadStack() throws Exception {
        Controller.startActivityLifecycleListener();
        AtomicReference<ANRError> reported = new AtomicReference<>();
        WatchDog watchDog = new WatchDog(AppLifecycleListener.instance()).setTimes(200, 200, 20)
            .setAnrErrorHandler((error, durationMs) -> reported.set(error));
        watchDog.start();

        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                holdMainThread();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The hold is over by the time idle returns, so the watchdog thread can be stopped before
        // the assertion.
        watchDog.interrupt();

        assertTrue(Arrays.stream(reported.get().getStackTrace())
            .anyMatch(frame -> frame.getMethodName().equals("holdMainThread")));
    }

    @Test
    public void anrSavedByTheDumperIsReportedAtTheNextStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StackTraceElement[] stack = {new StackTraceElement("Game", "update", "Game.java", 7)};
        Dumper.saveAnr(new ANRError(
            (SerializedStackTrace) new SerializedStackTrace("main", stack, null).fillInStackTrace(),
            5000, "level 3"), context);
        int before = FirebaseCrashlytics.getInstance().getRecordedExceptions().size();

        AppHost.start();

        List<ANRError> reported = anrsSince(before);
        assertEquals(1, reported.size());
        assertEquals("level 3", reported.get(0).getAnrContext());
        assertEquals("update", reported.get(0).getStackTrace()[0].getMethodName());
        // Null after the start means reporting also cleared the saved ANRs.
        assertEquals(null, Dumper.loadAnrs(context));
    }
}
