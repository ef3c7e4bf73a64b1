/*
 * Turns the server's reply to a receipt check into one analytics event: a purchase, a trial or a
 * subscription. uploadFinished gets the raw reply and the request params. It parses the reply and
 * drops errors, replies that forbid client-side reporting, and receipts already reported, then
 * routes by the product type in the POST map. Plain purchases go through the store trackers in a
 * fixed order, and a generic event is built from the POST map only when none of them takes the
 * purchase. Every event ends in AnalyticsImpl, reached by casting the MRGSAnalytics singleton.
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
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

/**
 * Holds no state, so the single instance registered under "BankCheckReceipt" can serve every
 * reply.
 */
@Deprecated
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class BillingCheckHandler implements MRGSTransferManager.MRGSTransferManagerDelegate {

    /**
     * Most of these keys are read from the server reply. J_DISCOUNT_PRICE is written into the
     * sending params, and J_OFFER_PRICE is read from the POST product map.
     */
    private static final String J_SEND_TO_AF = "sendToAf";
    private static final String J_FIRST_CLIENT_VALIDATION = "isFirstClientValidation";
    private static final String J_DISCOUNT_PRICE = "discount_price";
    private static final String J_IS_TEST_PURCHASE = "isTestPurchase";
    private static final String J_TRIAL_PERIOD = "isTrialPeriod";
    private static final String J_INTRO_OFFER_PERIOD = "isInIntroOfferPeriod";
    private static final String J_OFFER_PRICE = "offerPrice";


    BillingCheckHandler() {
    }

    /**
     * A failed upload reports nothing, so a receipt that got no server answer yields no analytics
     * event.
     */
    @Override
    public void uploadFailed(MRGSMap params, String uploadDataUrl, MRGSMap response) {
    }

    @Override
    public void uploadFinished(String reply, MRGSMap params) {
        // Without the request params there is nothing to route on or build an event from, so the
        // reply is ignored.
        if (params != null) {
            final MRGSMap response = MRGSJson.mapWithString(reply);
            // A reply counts only when it parses to a map, has an "action" entry and has no
            // "errorText"; anything else is dropped without a log.
            if (response != null &&
                response.valueForKey("action") != null &&
                response.valueForKey("errorText") == null) {

                // This runs before the duplicate check, so a reply with sendToAf false is never
                // logged as a tracked purchase.
                if (!isAllowSendSubscriptionToAf(response)) {
                    MRGSLog.d("MRGSAnalytics Purchase won't be reported to AppsFlyer from client. It's reported via S2S.");
                    return;
                }

                if (isAlreadySent(response)) {
                    MRGSLog.vp("MRGSAnalytics trackPurchase was sent before: " + response);
                } else {
                    MRGSLog.vp("MRGSAnalytics trackPurchase: " + response);
                    // Subscriptions split on isTrialPeriod, which counts as false when absent.
                    // Trials need only the POST map, while paid subscriptions also take the status
                    // and offer flags from the reply.
                    if (isPurchaseSubscription(params)) {
                        final boolean isTrial = MapUtils.get(response, J_TRIAL_PERIOD, Boolean.FALSE).booleanValue();
                        if (isTrial) {
                            trackTrial(params);
                        } else {
                            trackSubscription(response, params);
                        }
                    } else {
                        trackPurchase(response, params);
                    }
                }
            }
        }
    }

    private boolean isAllowSendSubscriptionToAf(MRGSMap response) {
        // A missing sendToAf counts as allowed, so only an explicit false blocks client reporting.
        return MapUtils.get(response, J_SEND_TO_AF, Boolean.TRUE).booleanValue();
    }

    /**
     * @return true if purchase info was send to server before.
     */
    private boolean isAlreadySent(@NonNull MRGSMap response) {
        // A missing status defaults to -1, which counts as already sent. With a non-negative
        // status, an isFirstClientValidation flag decides on its own, and true means report now;
        // without the flag only status 0 is new. Examples: status -1 gives true, status 0 without
        // the flag gives false, and status 3 with the flag true gives false.
        final int status = (int) response.get("status", -1);
        MRGSLog.vp("MRGSAnalytics status: " + status);
        if (status >= 0) {
            if (response.containsKey(J_FIRST_CLIENT_VALIDATION)) {
                final boolean isFirstClientValidation = (boolean) response.get(J_FIRST_CLIENT_VALIDATION, false);
                MRGSLog.vp("MRGSAnalytics " + J_FIRST_CLIENT_VALIDATION + ": " + isFirstClientValidation);
                return !isFirstClientValidation;
            }
            return status != 0;
        } else {
            return true;
        }
    }

    private void trackPurchase(@NonNull MRGSMap response, @NonNull MRGSMap params) {
        // SENDING_PARAMS is required for every store path, but POST may be absent; the discount
        // step below is then skipped.
        final MRGSMap sendingParams = (MRGSMap) params.get("SENDING_PARAMS");
        final MRGSMap p = MapUtils.get(params, "POST", null);
        if (sendingParams == null) {
            MRGSLog.vp("MRGSAnalytics trackPurchase, failed: sending params is null");
            return;
        }

        // The discount goes into sendingParams before the store trackers run, because they read
        // discount_price from there.
        final boolean isInIntroOfferPeriod = MapUtils.get(response, J_INTRO_OFFER_PERIOD, Boolean.FALSE).booleanValue();
        if (p != null && isInIntroOfferPeriod) {
            tryToAddDiscountPrice(sendingParams, p);
        }

        // The reply's test flag is an integer: only 1 marks a test, and a missing key reads as 0.
        final boolean isTestPurchase = MapUtils.get(response, J_IS_TEST_PURCHASE, Integer.valueOf(0)).intValue() == 1;
        // The order matters. The first tracker that finds its data sends the event and the rest
        // are skipped, so sendingParams holding complete GOOGLE_ITEM data and a SAMSUNG_ITEM map
        // reports only through the Google path.
        if (trackGooglePurchase(sendingParams, isTestPurchase) ||
            trackSamsungPurchase(sendingParams, isTestPurchase) ||
            trackHuaweiPurchase(sendingParams, isTestPurchase) ||
            trackAmazonPurchase(response, p)) {
            return;
        }

        // Generic fallback. Any cast or lookup failure inside is caught and logged, and no event
        // is sent.
        try {
            final String skuDetails = (String) p.get("transactionIdentifier");
            final String transactionId = (String) p.get("transactionId");
            final int quantity = (int) p.get("quantity", 1);
            final String priceMicros;
            if (sendingParams.containsKey("price_micros")) {
                priceMicros = (String) sendingParams.get("price_micros");
            } else {
                priceMicros = null;
            }

            final String currency;
            if (sendingParams.containsKey("currency")) {
                currency = (String) sendingParams.get("currency");
            } else {
                currency = null;
            }

            // Revenue comes from price_micros only when it converts and currency is non-empty.
            // Otherwise the reply's paymentAmount is used and the currency stays USD. Example:
            // price_micros present but currency missing gives paymentAmount in USD.
            Double priceAmount = AppsFlyerUtils.priceMicrosToRevenue(priceMicros);
            String currencyCode = "USD";
            if (priceAmount == null || MRGSStringUtils.isEmpty(currency)) {
                priceAmount = ((Number) response.get("paymentAmount", 0)).doubleValue();
            } else {
                currencyCode = currency;
            }

            // Test purchases are still reported, but with zero revenue.
            if (isTestPurchase) {
                priceAmount = 0d;
            }

            final MRGSAnalytics analytics = MRGSAnalytics.getInstance();
            ((AnalyticsImpl) analytics).trackPurchase(skuDetails, transactionId, currencyCode, quantity, priceAmount);
        } catch (Exception e) {
            MRGSLog.error("MRGSAnalytics trackPurchase, failed: cause: ", e);
        }
    }

    /**
     * Takes a string, parsed with Double.parseDouble, or a Double; anything else, including an
     * Integer or an absent key, gives 0.0. Example: "1.99" gives 1.99, while the Integer 0 written
     * by tryToAddDiscountPrice gives 0.0.
     */
    private double getDiscountPriceFromParams(MRGSMap params) {
        double discountPrice = 0.0;
        final Object valueFromMap = params.get(J_DISCOUNT_PRICE);
        if (valueFromMap instanceof String) {
            discountPrice = Double.parseDouble((String) valueFromMap);
        } else if (valueFromMap instanceof Double) {
            discountPrice = (double) valueFromMap;
        }
        return discountPrice;
    }

    private void tryToAddDiscountPrice(MRGSMap sendingParams, MRGSMap p) {
        // A missing product becomes an empty map, so the checks below need no null test. An
        // offerPrice map without a price key still writes the default 0.
        final MRGSMap product = MapUtils.get(p, "product", new MRGSMap());
        if (!product.isEmpty() && product.containsKey(J_OFFER_PRICE)) {
            final MRGSMap offer = MapUtils.get(product, J_OFFER_PRICE, null);
            if (offer != null) {
                sendingParams.put(J_DISCOUNT_PRICE, MapUtils.get(offer, "price", 0));
            }
        }
    }

    /**
     * All three values must be non-empty. The first empty one is logged and makes the Google path
     * decline, so the next store tracker gets a try.
     */
    private boolean checkGooglePurchaseParams(String skuDetails, String purchaseData, String dataSignature) {
        if (MRGSStringUtils.isEmpty(skuDetails)) {
            MRGSLog.vp("MRGSAnalyticsModule:checkPurchaseParams error: skuDetails is empty");
            return false;
        }
        if (MRGSStringUtils.isEmpty(purchaseData)) {
            MRGSLog.vp("MRGSAnalyticsModule:checkPurchaseParams error: purchaseData is empty");
            return false;
        }
        if (MRGSStringUtils.isEmpty(dataSignature)) {
            MRGSLog.vp("MRGSAnalyticsModule:checkPurchaseParams error: dataSignature is empty");
            return false;
        }
        return true;
    }

    private void trackTrial(@NonNull MRGSMap params) {
        // Trial events are built from the POST map alone; any Throwable thrown while building or
        // sending is only logged.
        final MRGSMap p = MapUtils.get(params, "POST", null);
        if (p == null) {
            MRGSLog.vp("MRGSAnalyticsModule trackTrial, failed: post params is null");
            return;
        }

        try {
            final TrialEvent event = TrialEvent.newEvent(p);
            final MRGSAnalytics analytics = MRGSAnalytics.getInstance();
            ((AnalyticsImpl) analytics).trackTrial(event);
        } catch (Throwable e) {
            MRGSLog.vp("MRGSAnalyticsModule trackTrial, failed: " + e);
        }
    }

    private void trackSubscription(@NonNull MRGSMap response, @NonNull MRGSMap params) {
        final MRGSMap p = MapUtils.get(params, "POST", null);
        if (p == null) {
            MRGSLog.vp("MRGSAnalyticsModule trackSubscription, failed: post params is null");
            return;
        }

        try {
            // A subscription is valid only when status is exactly 0. The default -1 for a missing
            // status marks it invalid, but the event is still sent.
            final int status = (int) response.get("status", -1);
            final boolean isInIntroOfferPeriod = MapUtils.get(response, J_INTRO_OFFER_PERIOD, Boolean.FALSE).booleanValue();
            final boolean isValid = status == 0;
            final boolean isTestPurchase = MapUtils.get(response, J_IS_TEST_PURCHASE, Integer.valueOf(0)).intValue() == 1;

            final SubscriptionEvent event = SubscriptionEvent.newEvent(p, isValid, isInIntroOfferPeriod, isTestPurchase);
            final MRGSAnalytics analytics = MRGSAnalytics.getInstance();
            ((AnalyticsImpl) analytics).trackSubscription(event);
        } catch (Throwable e) {
            MRGSLog.vp("MRGSAnalyticsModule trackSubscription, failed: " + e);
        }
    }

    private boolean isPurchaseSubscription(MRGSMap params) {
        // With no POST map the reply is treated as a plain purchase; the type test itself is left
        // to AppsFlyerUtils.isSubscriptions.
        final MRGSMap p = MapUtils.get(params, "POST", null);
        if (p == null) {
            MRGSLog.vp("MRGSAnalyticsModule isPurchaseSubscription, failed: post params is null");
            return false;
        }

        String productType = MapUtils.get(p, "productType", null);
        return AppsFlyerUtils.isSubscriptions(productType);
    }

    private boolean trackGooglePurchase(@NonNull MRGSMap sendingParams, boolean isTestPurchase) {
        final String skuDetails = (String) sendingParams.get("GOOGLE_ITEM");
        final String purchaseData = (String) sendingParams.get("GOOGLE_DATA");
        final String dataSignature = (String) sendingParams.get("GOOGLE_SIGNATURE");
        final int quantity = (int) sendingParams.get("quantity", 1);
        final double discountPrice = getDiscountPriceFromParams(sendingParams);
        if (checkGooglePurchaseParams(skuDetails, purchaseData, dataSignature)) {
            final MRGSAnalytics analytics = MRGSAnalytics.getInstance();
            ((AnalyticsImpl) analytics).trackPurchase(skuDetails, purchaseData, quantity, discountPrice, isTestPurchase);
            return true;
        }
        return false;
    }

    private boolean trackSamsungPurchase(@NonNull MRGSMap sendingParams, boolean isTestPurchase) {
        // The item map is changed in place: discount_price is added before the map is handed on,
        // so the same map inside sendingParams carries the discount afterwards. The HUAWEI_ITEM
        // path below works the same way.
        final MRGSMap samsungItem = (MRGSMap) sendingParams.get("SAMSUNG_ITEM");
        if (samsungItem != null) {
            samsungItem.put("discount_price", getDiscountPriceFromParams(sendingParams));

            final MRGSAnalytics analytics = MRGSAnalytics.getInstance();
            ((AnalyticsImpl) analytics).trackSamsungPurchase(samsungItem, isTestPurchase);

            return true;
        }
        return false;
    }

    private boolean trackHuaweiPurchase(@NonNull MRGSMap sendingParams, boolean isTestPurchase) {
        final MRGSMap huaweiItem = (MRGSMap) sendingParams.get("HUAWEI_ITEM");
        if (huaweiItem != null) {
            huaweiItem.put("discount_price", getDiscountPriceFromParams(sendingParams));

            final MRGSAnalytics analytics = MRGSAnalytics.getInstance();
            ((AnalyticsImpl) analytics).trackHuaweiPurchase(huaweiItem, isTestPurchase);

            return true;
        }
        return false;
    }

    private boolean trackAmazonPurchase(@NonNull MRGSMap response, @NonNull MRGSMap params) {
        // Here params is the POST map. Only billing "amazon" with a product map is handled: the
        // product gets the reply's paymentAmount as price_amount and POST's transactionId before
        // it is sent.
        final String billing = (String) params.get("billing");
        if (billing != null && billing.equals("amazon")) {
            final MRGSMap product = (MRGSMap) params.get("product");
            if (product == null) {
                return false;
            }
            product.put("price_amount", response.get("paymentAmount"));
            product.put("transaction_id", params.get("transactionId"));

            final MRGSAnalytics analytics = MRGSAnalytics.getInstance();
            ((AnalyticsImpl) analytics).trackAmazonPurchase(product);
            return true;
        }
        return false;
    }
}
