/*
 * Receives the billing's outcomes as callbacks. Purchase results arrive through the four purchase
 * methods, and product loads arrive through the response method or the error method, both of which
 * take a products response.
 */
package games.my.mrgs.billing;

/**
 * The game's listener of billing results.
 */
public interface MRGSBillingDelegate {
    void onReceiveProductsResponse(MRGSBillingEntities.MRGSBankProductsResponse response);

    void onReceiveProductsError(MRGSBillingEntities.MRGSBankProductsResponse response);

    void onReceiveSuccessfulPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result);

    void onReceiveFailedPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result);

    void onReceiveCancelledPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result);

    void onReceivePendingPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result);

    void onTransactionsRestoreCompleted();
}
