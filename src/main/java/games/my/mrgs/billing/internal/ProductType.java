package games.my.mrgs.billing.internal;

import androidx.annotation.RestrictTo;

import org.jetbrains.annotations.NotNull;

/**
 * Product kinds; typeName is the short code that identifies each kind.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public enum ProductType {

    /**
     * Represents a billing flow for a one time purchase.
     */
    CONSUMABLE("cons"),

    /**
     * Represents a billing flow for a purchase that should only be made once per user.
     */
    NON_CONSUMABLE("noncons"),

    /**
     * Represents a billing flow for a recurring payment.
     */
    SUBSCRIPTION("subs");

    /**
     * Entry list built once from values() and returned by getEntries().
     */
    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String typeName;

    ProductType(String type) {
        this.typeName = type;
    }

    @NotNull
    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }

    @NotNull
    public final String getTypeName() {
        return typeName;
    }
}
