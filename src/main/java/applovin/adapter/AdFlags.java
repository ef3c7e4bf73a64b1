/*
 * Process-wide switches kept in static fields, each written by exactly one setter whose name
 * differs from the field it writes; for example, setHardRefEnabled writes strongRefUsed. Four
 * fields start true and the rest start false. The interstitial adapter reads detectEnabled,
 * detectLogged, strongRefUsed and listenersCleared.
 */
package applovin.adapter;

public abstract class AdFlags {
    public static boolean detectEnabled;
    public static boolean detectLogged;
    public static boolean weakRefDisabled = true;
    public static boolean loggingEnabled;
    public static boolean revenueLogged = true;
    public static boolean retryEnabled;
    public static boolean autoRetryDefault = true;
    public static boolean strongRefUsed;
    /**
     * When true, destroy unbinds both listeners and destroys the MAX ad.
     */
    public static boolean listenersCleared = true;

    // The network's start sets them, in the order of the fields above.
    public static void setCreativeDetectEnabled(boolean value) { detectEnabled = value; }
    /**
     * Writes detectLogged, which showWith passes to ConfigPlacement.start.
     */
    public static void setLoggingDisabled(boolean value) { detectLogged = value; }
    public static void setRetryEnabled(boolean value) { weakRefDisabled = value; }
    public static void setPollScheduledEnabled(boolean value) { loggingEnabled = value; }
    public static void setDebugLoggingEnabled(boolean value) { revenueLogged = value; }
    public static void setRevenueLoggingEnabled(boolean value) { retryEnabled = value; }
    public static void setValidationEnabled(boolean value) { autoRetryDefault = value; }
    public static void setHardRefEnabled(boolean value) { strongRefUsed = value; }
    public static void setRewardedFixEnabled(boolean value) { listenersCleared = value; }
}
