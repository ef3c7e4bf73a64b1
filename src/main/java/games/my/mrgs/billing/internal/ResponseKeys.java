/*
 * Holds JSON key names as constants. The first group covers the sq value, the response body and
 * the error code and text. The second covers verified product entries: product and transaction
 * ids, payment amount, test, trial and intro-offer flags, developer payload and expiry date.
 */
package games.my.mrgs.billing.internal;

import org.jetbrains.annotations.NotNull;

public final class ResponseKeys {

    @NotNull
    private static final String SQ_KEY = "sq";

    @NotNull
    private static final String RESPONSE_KEY = "response";

    @NotNull
    private static final String ERROR_KEY = "error";

    @NotNull
    private static final String ERROR_TEXT_KEY = "errorText";

    /* ************ Verify response keys ************ */

    @NotNull
    private static final String PRODUCTS_KEY = "products";

    @NotNull
    private static final String PRODUCT_ID_KEY = "productId";

    @NotNull
    private static final String TRANSACTION_ID_KEY = "transactionId";

    @NotNull
    private static final String PAYMENT_AMOUNT_KEY = "paymentAmount";

    @NotNull
    private static final String IS_TEST_PURCHASE_KEY = "isTestPurchase";

    @NotNull
    private static final String IS_TRIAL_PERIOD_KEY = "isTrialPeriod";

    @NotNull
    private static final String IS_IN_INTRO_OFFER_PERIOD_KEY = "isInIntroOfferPeriod";

    @NotNull
    private static final String DEVELOPER_PAYLOAD_KEY = "developerPayload";

    @NotNull
    private static final String EXPIRES_DATE_KEY = "expiresDate";
}
