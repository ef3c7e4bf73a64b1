/*
 * Carries one purchase as a mutable bean: the store's id, raw receipt and signature, the purchase
 * time and quantity, and the USD price, sandbox flag and validation text that are filled in after
 * the server check. MyGamesBillingImpl sets only the id and raw receipt, so the other fields keep
 * their defaults there.
 */
package games.my.mrgs.billing;

import androidx.annotation.NonNull;

/**
 * A store's purchase; BillingUtils.mergeTransactionData adds what the server's validation tells.
 */
public final class BankTransaction implements MRGSBillingEntities.MRGSBankTransaction {
    /**
     * String fields start as empty strings, not null, so an unfilled transaction reads back as
     * empty text; quantity starts at 1, the price at 0.0 and sandbox at false.
     */
    private String transactionId = "";
    private String rawPurchaseResult = "";
    private String signature = "";
    private long originalPurchaseTime;
    private int quantity = 1;
    private double usdPrice;
    private boolean sandbox;
    private String validationResult = "";

    @Override
    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public String getRawPurchaseResult() {
        return rawPurchaseResult;
    }

    public void setRawPurchaseResult(String rawPurchaseResult) {
        this.rawPurchaseResult = rawPurchaseResult;
    }

    @Override
    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public long getOriginalPurchaseTime() {
        return originalPurchaseTime;
    }

    public void setOriginalPurchaseTime(long originalPurchaseTime) {
        this.originalPurchaseTime = originalPurchaseTime;
    }

    @Override
    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getUsdPrice() {
        return usdPrice;
    }

    public void setUsdPrice(double usdPrice) {
        this.usdPrice = usdPrice;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    public String getValidationResult() {
        return validationResult;
    }

    public void setValidationResult(String validationResult) {
        this.validationResult = validationResult;
    }

    @NonNull
    @Override
    public String toString() {
        // Shows only the id, USD price and sandbox flag, and omits the raw receipt, signature and
        // validation text.
        return "BankTransaction{transactionId='" + transactionId + "', usdPrice=" + usdPrice + ", sandbox=" + sandbox + '}';
    }
}
