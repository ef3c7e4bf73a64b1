/*
 * Static facade over the MRGSLogImpl singleton. Each method fetches the instance on every call and
 * forwards its arguments unchanged, so this class holds no state of its own.
 */
package games.my.mrgs;

import games.my.mrgs.internal.MRGSLogImpl;

/**
 * The SDK's log: each call goes to MRGSLogImpl, which writes to the console and to the attached
 * file logger.
 */
public final class MRGSLog {

    /**
     * Private so the facade cannot be instantiated; all use goes through the static methods.
     */
    private MRGSLog() {
    }

    public static void d(String message) {
        MRGSLogImpl.getInstance().d(message);
    }

    public static void vp(String message) {
        MRGSLogImpl.getInstance().vp(message);
    }

    public static void warning(String message) {
        MRGSLogImpl.getInstance().warning(message);
    }

    public static void error(String message) {
        MRGSLogImpl.getInstance().error(message);
    }

    /**
     * Forwards both the message and the throwable, so the implementation can log them together.
     */
    public static void error(String message, Throwable error) {
        MRGSLogImpl.getInstance().error(message, error);
    }

    public static void error(Throwable error) {
        MRGSLogImpl.getInstance().error(error);
    }

    public static void function() {
        MRGSLogImpl.getInstance().function();
    }

    public static void function(boolean enableLogging) {
        MRGSLogImpl.getInstance().function(enableLogging);
    }

    public static void printStackTrace(String message) {
        MRGSLogImpl.getInstance().printStackTrace(message);
    }
}
