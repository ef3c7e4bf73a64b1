/*
 * Abstract transaction tied to a product. Subclasses must supply a non-null product id and say
 * whether the product is consumable. The optional id stays null unless a subclass overrides it.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.RestrictTo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class describes transaction with product
 *
 * @see Transaction
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class ProductTransaction extends Transaction {

    @NotNull
    abstract public String getProductId3();

    @Nullable
    public String getOptionalId() {
        return null;
    }

    abstract public boolean isConsumable();
}
