/*
 * A transfer delegate for one billing. When an upload finishes, it parses the reply using the
 * transaction id sent in the request's POST fields. It stops when the reply can't be parsed or
 * when the server says the client shouldn't report the payment. Otherwise, each product validated
 * for the first time goes to AnalyticsImpl as a trial, a subscription or a plain purchase. A
 * failed upload does nothing.
 */
package games.my.mrgs.analytics.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.analytics.MRGSAnalytics;
import games.my.mrgs.analytics.internal.events.SubscriptionEvent;
import games.my.mrgs.analytics.internal.events.TrialEvent;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MapUtils;

/**
 * Hears the services' server's answers to the payments of one billing that it checked, and reports
 * each product paid for the first time to AppsFlyer: as a trial, a subscription or a purchase.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class PaymentCheckHandler implements MRGSTransferManager.MRGSTransferManagerDelegate {

    /**
     * Used both in log messages and in the trial and subscription events.
     */
    @NonNull
    private final String billingName;

    PaymentCheckHandler(@NonNull String billingName) {
        this.billingName = billingName;
    }

    @Override
    public void uploadFinished(String reply, MRGSMap params) {
        // The POST fields of the request. When they are missing, an empty map is used, and the
        // fallback transaction id becomes empty text.
        MRGSMap post = params != null ? MapUtils.get(params, "POST", new MRGSMap()) : new MRGSMap();
        PaymentCheck check = PaymentCheck.parse(reply, String.valueOf(post.get("transactionId", "")));
        // Either the reply couldn't be read, or the server leaves reporting this payment to
        // something other than the client.
        if (check == null || !check.isSendToAf()) {
            MRGSLog.d("MRGSAnalytics " + billingName + " payment isn't reported to AppsFlyer from the client: " + reply);
            return;
        }
        // The cast holds because MRGSAnalytics.getInstance only ever creates an AnalyticsImpl.
        AnalyticsImpl analytics = (AnalyticsImpl) MRGSAnalytics.getInstance();
        String transactionId = check.getTransactionId();
        for (PaymentCheck.Product product : check.getProducts()) {
            // Products the server had already seen are skipped, but the rest of the list is still
            // handled.
            if (!product.isFirstClientValidation()) {
                continue;
            }
            try {
                // Trial is checked first because a trial product is also a subscription. A product
                // with both flags set produces only the trial event.
                if (product.isSubscription() && product.isTrialPeriod()) {
                    analytics.trackTrial(TrialEvent.newEvent(billingName, transactionId, product));
                } else if (product.isSubscription()) {
                    analytics.trackSubscription(SubscriptionEvent.newEvent(billingName, transactionId, product,
                            product.isNewSubscription(), product.isTestPurchase()));
                } else {
                    // The product's price is already in units, not micros. A test purchase is sent
                    // with revenue 0.
                    analytics.trackPurchase(product.getProductId(), transactionId, product.getCurrency(),
                            product.getQuantity(), product.isTestPurchase() ? 0d : product.getPrice());
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException is only logged, and the loop continues with the next
                // product.
                MRGSLog.error("MRGSAnalytics couldn't report " + billingName + " payment, cause: ", e);
            }
        }
    }

    /**
     * A failed check reports nothing to AppsFlyer.
     */
    @Override
    public void uploadFailed(MRGSMap params, String error, MRGSMap response) {
    }
}
