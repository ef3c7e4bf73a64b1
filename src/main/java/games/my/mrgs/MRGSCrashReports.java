package games.my.mrgs;

import androidx.annotation.NonNull;

/**
 * Crash reports: an exception that ends a subscribed thread is written to the SDK's log (which is
 * sent to the server when it asks for logs), then handed on to the handler the thread had.
 */
public final class MRGSCrashReports {

    private MRGSCrashReports() {
    }

    /**
     * Does nothing unless crash reports are enabled in the SDK's parameters.
     */
    public static void subscribe(@NonNull Thread thread) {
        if (!MRGService.getInstance().isCrashReportEnabled()) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler((crashed, error) -> {
            MRGSLog.error("Crash in thread " + crashed.getName() + ": " + error, error);
            if (previous != null) {
                previous.uncaughtException(crashed, error);
            }
        });
    }
}
