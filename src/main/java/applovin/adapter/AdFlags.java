package applovin.adapter;

/**
 * Process-wide switches read directly by the adapters. The defaults are set here and none of the
 * fields are final.
 */
public abstract class AdFlags {
    public static boolean detectEnabled;
    public static boolean detectLogged;
    public static boolean weakRefDisabled = true;
    public static boolean loggingEnabled;
    public static boolean revenueLogged = true;
    public static boolean retryEnabled;
    public static boolean autoRetryDefault = true;
    public static boolean strongRefUsed;
    public static boolean listenersCleared = true;
}
