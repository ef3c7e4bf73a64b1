/*
 * Builds a bank transaction from a product by delegating to
 * SamsungBillingHelper.toBankTransaction; fromProduct just calls createTransaction, so both give
 * the same result for a product.
 */
package games.my.mrgs.billing;

import androidx.annotation.Nullable;

/**
 * The transaction of a product's purchase, as SamsungBillingHelper builds it.
 */
final class TransactionFactory {
    private TransactionFactory() {
    }

    @Nullable
    static MRGSBillingEntities.MRGSBankTransaction createTransaction(@Nullable MRGSBillingProduct product) {
        return SamsungBillingHelper.toBankTransaction(product);
    }

    @Nullable
    static MRGSBillingEntities.MRGSBankTransaction fromProduct(@Nullable MRGSBillingProduct product) {
        return createTransaction(product);
    }
}
