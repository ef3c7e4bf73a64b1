/*
 * Lists the product fields a billing library exposes, all declared non-null: price through both
 * getPrice and getPriceMicros, and the kind of product as a ProductType.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.RestrictTo;

import org.jetbrains.annotations.NotNull;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface ProductInfo2 {
    @NotNull
    String getProductId();

    @NotNull
    String getPrice();

    @NotNull
    String getPriceMicros();

    @NotNull
    String getCurrency();

    @NotNull
    String getTitle();

    @NotNull
    String getDescription();

    @NotNull
    ProductType getType();
}
