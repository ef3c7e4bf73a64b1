/*
 * Holds the answer to a product query: the products, the invalid product ids and an optional
 * error. The constructor is private, so the two factories are the only way to make one: a success
 * with a null error, or a failure with empty lists. The constructor copies both lists, so later
 * changes to the caller's lists do not show here, and the getters return those copies themselves.
 */
package games.my.mrgs.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BankProductsResponse implements MRGSBillingEntities.MRGSBankProductsResponse {
    @NonNull
    private final List<MRGSBillingProduct> products;
    @NonNull
    private final List<String> invalidProductIds;
    @Nullable
    private final MRGSError error;

    private BankProductsResponse(@NonNull List<? extends MRGSBillingProduct> products, @NonNull List<String> invalidProductIds, @Nullable MRGSError error) {
        // Copying the wildcard list into a new ArrayList also widens its element type to
        // MRGSBillingProduct.
        this.products = new ArrayList<>(products);
        this.invalidProductIds = new ArrayList<>(invalidProductIds);
        this.error = error;
    }

    @NonNull
    public static BankProductsResponse newInstance(@NonNull List<? extends MRGSBillingProduct> products, @NonNull List<String> invalidProductIds) {
        return new BankProductsResponse(products, invalidProductIds, null);
    }

    @NonNull
    public static BankProductsResponse newInstance(@NonNull MRGSError error) {
        return new BankProductsResponse(Collections.emptyList(), Collections.emptyList(), error);
    }

    @NonNull
    @Override
    public List<MRGSBillingProduct> getProducts() {
        return products;
    }

    @NonNull
    @Override
    public List<String> getInvalidProductIds() {
        return invalidProductIds;
    }

    @Nullable
    @Override
    public MRGSError getError() {
        return error;
    }

    @NonNull
    @Override
    public String toString() {
        return "BankProductsResponse{products=" + products + ", invalidProductIds=" + invalidProductIds + ", error=" + error + '}';
    }
}
