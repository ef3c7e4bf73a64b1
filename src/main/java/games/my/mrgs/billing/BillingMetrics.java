/*
 * Writes each purchase-flow step as a debug line through MRGSLog.d with one shared prefix; the
 * public methods differ only in the event word, e.g. logPurchasedEvent writes "MRGSBilling
 * purchase event: purchased".
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSLog;

/**
 * The purchase flow's steps, logged as the stores reach them.
 */
public final class BillingMetrics {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private BillingMetrics() {
    }

    private static void log(String event) {
        MRGSLog.d("MRGSBilling purchase event: " + event);
    }

    public static void logPurchasingEvent() {
        log("purchasing");
    }

    public static void logPurchasedEvent() {
        log("purchased");
    }

    public static void logCanceledEvent() {
        log("canceled");
    }

    public static void logFailedEvent() {
        log("failed");
    }

    public static void logPendingEvent() {
        log("pending");
    }

    public static void logConsumingFailedEvent() {
        log("consuming failed");
    }
}
