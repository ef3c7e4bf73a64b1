/*
 * Holds the outcome of one purchase as the delegate receives it: the product id, the product if
 * known, and the transaction on success or the error on failure, plus the game's payload. Each
 * shorter constructor passes into the five-argument one and sets the missing side to null. The
 * getters return the fields exactly as they were stored.
 */
package games.my.mrgs.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;

public final class BankPurchaseResult implements MRGSBillingEntities.MRGSBankPurchaseResult {
    String productIdentifier;
    @Nullable
    MRGSBillingProduct purchaseItem;
    @Nullable
    MRGSBillingEntities.MRGSBankTransaction transaction;
    @Nullable
    MRGSError error;
    String developerPayload;

    public BankPurchaseResult(String productIdentifier, @Nullable MRGSBillingProduct product,
                       @Nullable MRGSBillingEntities.MRGSBankTransaction transaction,
                       @Nullable MRGSError error, String developerPayload) {
        this.productIdentifier = productIdentifier;
        this.purchaseItem = product;
        this.transaction = transaction;
        this.error = error;
        this.developerPayload = developerPayload;
    }

    /**
     * This overload and the next differ only in the type of their third parameter, so a bare null
     * literal there is ambiguous and won't compile; pass a typed variable instead.
     */
    public BankPurchaseResult(String productIdentifier, @Nullable MRGSBillingProduct product,
                       @Nullable MRGSBillingEntities.MRGSBankTransaction transaction, String developerPayload) {
        this(productIdentifier, product, transaction, null, developerPayload);
    }

    public BankPurchaseResult(String productIdentifier, @Nullable MRGSBillingProduct product, @Nullable MRGSError error, String developerPayload) {
        this(productIdentifier, product, null, error, developerPayload);
    }

    /**
     * Takes the id from product.getSku(), so product must be non-null or this throws
     * NullPointerException before delegating.
     */
    public BankPurchaseResult(@NonNull MRGSBillingProduct product, @Nullable MRGSBillingEntities.MRGSBankTransaction transaction, String developerPayload) {
        this(product.getSku(), product, transaction, null, developerPayload);
    }

    @Override
    public String getProductIdentifier() {
        return productIdentifier;
    }

    @Nullable
    @Override
    public MRGSBillingProduct getProduct() {
        return purchaseItem;
    }

    @Nullable
    @Override
    public MRGSBillingEntities.MRGSBankTransaction getTransaction() {
        return transaction;
    }

    @Nullable
    @Override
    public MRGSError getError() {
        return error;
    }

    @Override
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the id, transaction and error only; the product and developer payload are left
        // out.
        return "BankPurchaseResult{productIdentifier='" + productIdentifier + "', transaction=" + transaction + ", error=" + error + '}';
    }
}
