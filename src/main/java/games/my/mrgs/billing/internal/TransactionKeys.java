/*
 * String constants naming the keys of a transaction record: transaction id, user id, timestamp and
 * validation result.
 */
package games.my.mrgs.billing.internal;

import org.jetbrains.annotations.NotNull;

public final class TransactionKeys {

    @NotNull
    private static final String TRANSACTION_ID = "transactionId";

    @NotNull
    private static final String USER_ID = "userId";

    @NotNull
    private static final String TIMESTAMP = "timestamp";

    @NotNull
    private static final String VALIDATION_RESULT = "validationResult";
}
