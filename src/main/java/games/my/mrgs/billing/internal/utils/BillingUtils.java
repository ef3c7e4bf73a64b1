/*
 * Copies the server's validation of a purchase onto its BankTransaction: its USD price, its
 * sandbox flag and its full JSON as text.
 */
package games.my.mrgs.billing.internal.utils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.billing.BankTransaction;
import games.my.mrgs.billing.internal.ValidationResultV2;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class BillingUtils {
    private BillingUtils() {
    }

    /**
     * Adds what the server's validation tells of a purchase to its transaction.
     */
    public static void mergeTransactionData(@NonNull BankTransaction transaction, @NonNull ValidationResultV2 result) {
        transaction.setUsdPrice(result.getUsd());
        transaction.setSandbox(result.isSandbox());
        // The whole validation JSON is kept as a string, so its other fields stay readable later.
        transaction.setValidationResult(result.getOriginalJson().toString());
    }
}
