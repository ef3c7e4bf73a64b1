/*
 * Base type for a store transaction: subclasses must supply the product id and the transaction id,
 * and may override the rest. The defaults describe a single purchased item with no order id, empty
 * currency and price strings, a purchase time of zero and error code -1. TransactionStatus lists
 * the three states getStatus can report.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.RestrictTo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class Transaction {

    @NotNull
    public abstract String getProductId();

    @NotNull
    public abstract String getTransactionId();

    @Nullable
    public String getOrderId() {
        return null;
    }

    @NotNull
    public TransactionStatus getStatus() {
        return TransactionStatus.PURCHASED;
    }

    @NotNull
    public String getCurrency2() {
        return "";
    }

    @NotNull
    public String getPrice2() {
        return "";
    }

    public int getQuantity() {
        return 1;
    }

    public long getPurchaseTime() {
        return 0;
    }

    public int getErrorCode() {
        return -1;
    }

    public enum TransactionStatus {
        PURCHASED,
        PENDING,
        FAILED;

        private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

        @NotNull
        public static kotlin.enums.EnumEntries getEntries() {
            return ENTRIES;
        }
    }
}
