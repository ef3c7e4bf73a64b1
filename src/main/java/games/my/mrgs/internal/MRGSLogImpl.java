/*
 * A lazily created singleton that writes library messages to logcat under the "MRGService" tag and
 * can also pass them to an MRGSLogger set through setLogger. Debug and verbose lines reach logcat
 * only when the service is debuggable or that level was enabled for the tag when the instance was
 * built. Errors and warnings always go to logcat. Function tracing uses a separate ".function" tag
 * and reports the caller's class, method and line from the current stack.
 */
package games.my.mrgs.internal;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGService;
import games.my.mrgs.internal.logger.MRGSLogger;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSLogImpl {

    private final static String LOG_TAG = "MRGService";
    private final static String LOG_TAG_FUNCTION = LOG_TAG + ".function";
    private static volatile MRGSLogImpl instance;

    @Nullable
    private MRGSLogger logger;

    /**
     * These levels are read once, when the instance is constructed. A property changed afterwards
     * has no effect while this singleton lives.
     */
    private final boolean extVerbose = isLoggable(LOG_TAG,Log.VERBOSE);
    private final boolean extDebug =isLoggable(LOG_TAG,Log.DEBUG);
    private final boolean extDebugFunction =isLoggable(LOG_TAG_FUNCTION,Log.VERBOSE);

    @VisibleForTesting
    MRGSLogImpl() {
    }

    @NonNull
    public static MRGSLogImpl getInstance() {
        // Double-checked locking: the field is volatile so that a thread passing the
        // unsynchronized null check never sees a partly constructed instance.
        if (instance == null) {
            synchronized (MRGSLogImpl.class) {
                if (instance == null) {
                    instance = new MRGSLogImpl();
                }
            }
        }
        return instance;
    }

    /**
     * To enable verbose: "adb shell 'setprop log.tag.MRGService VERBOSE'"
     * To enable Debug: "adb shell 'setprop log.tag.MRGService DEBUG'"
     */
    private boolean isLoggable(final String tag, final int level) {
        // Any Throwable from Log.isLoggable is treated as "not loggable", so a failure here cannot
        // stop the field initializers from completing.
        try {
            return Log.isLoggable(tag, level);
        } catch (final Throwable t) {
            return false;
        }
    }

    private void logFunction(boolean enableLogging) {
        // A trace is written if any one of three conditions holds: the service is debuggable, the
        // caller forced it, or VERBOSE is enabled for the ".function" tag.
        if (!MRGService.getInstance().isDebuggable() && !enableLogging && !extDebugFunction)
            return;
        // Frame 0 is logFunction and frame 1 is the public function method, so index 3 is two
        // frames above function(). The reported location is only right when calls arrive through
        // exactly one intermediate frame.
        StackTraceElement[] stackTraceElements = (new Throwable()).fillInStackTrace().getStackTrace();
        Log.d(LOG_TAG_FUNCTION, stackTraceElements[3].getClassName() + "." +
                stackTraceElements[3].getMethodName() + ":" +  stackTraceElements[3].getLineNumber());
    }

    public void d(String message) {
        if (MRGService.getInstance().isDebuggable() || extDebug) {
            Log.d(LOG_TAG, message);
        }
        // The external logger gets every message, whether or not logcat output was enabled.
        if (logger != null) {
            logger.log(message);
        }
    }

    public void error(String message) {
        Log.e(LOG_TAG, message);
        if (logger != null) {
            logger.log(message);
        }
    }

    public void function() {
        logFunction(false);
    }

    public void printStackTrace(String message) {
        d("printStackTrace for function call: " + message);
        // Index 3 onward skips the leading frames of the stack walk and this method. Each frame
        // goes through d, so it follows the same logcat gating and is also sent to the logger.
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        if (traces != null && traces.length > 3) {
            for (int i = 3; i < traces.length; i++)
                d(traces[i].toString());
        }
    }

    void setLogger(@Nullable MRGSLogger logger) {
        this.logger = logger;
    }

    public void v(String message) {
        logVerbose(message, false);
    }

    public void warning(String message) {
        Log.w(LOG_TAG, message);
        if (logger != null) {
            logger.log(message);
        }
    }

    /**
     * vp behaves exactly like v.
     */
    public void vp(String message) {
        v(message);
    }

    @SuppressWarnings("SameParameterValue")
    private void logVerbose(String message, boolean ignore) {
        if (MRGService.getInstance().isDebuggable() || extVerbose) {
            Log.v(LOG_TAG, message);
        }
        if (logger != null && !ignore) {
            logger.log(message);
        }
    }

    public void function(boolean enableLogging) {
        logFunction(enableLogging);
    }

    public void error(Throwable error) {
        // Logcat receives the message with the full stack trace, while the logger receives only
        // error.toString(), which is the class name plus the message.
        Log.e(LOG_TAG, error.getMessage(), error);
        if (logger != null) {
            logger.log(error.toString());
        }
    }

    public void error(String message, Throwable error) {
        // The Throwable's message is appended to the caller's text; when getMessage returns null,
        // the logged text ends in " null".
        message += " " + error.getMessage();
        Log.e(LOG_TAG, message, error);
        if (logger != null) {
            logger.log(message);
        }
    }
}
