/*
 * Read-only description of a store product: id, type, title, description, price both as a string
 * and in micros, and currency, each declared non-null.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.RestrictTo;

import org.jetbrains.annotations.NotNull;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface ProductDetails2 {
    @NotNull
    String getProductId();

    @NotNull
    ProductType getType();

    @NotNull
    String getTitle();

    @NotNull
    String getDescription();

    @NotNull
    String getPrice();

    @NotNull
    String getPriceMicros();

    @NotNull
    String getCurrency();


}
