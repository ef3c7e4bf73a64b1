package games.my.mrgs.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests the game makes of the billing and the answers its delegate gets.
 */
public final class MRGSBillingEntities {

    private MRGSBillingEntities() {
    }

    /**
     * Products to load: each a product id and its type ("cons", "noncons" or "subs").
     */
    public static class MRGSBankProductsRequest {
        @NonNull
        private final List<MRGSPair<String, String>> items = new ArrayList<>();

        public MRGSBankProductsRequest() {
        }

        public MRGSBankProductsRequest(@NonNull List<MRGSPair<String, String>> items) {
            this.items.addAll(items);
        }

        public void addItem(@NonNull String sku, @NonNull String type) {
            items.add(new MRGSPair<>(sku, type));
        }

        @NonNull
        public List<MRGSPair<String, String>> getItems() {
            return items;
        }

        public boolean isEmpty() {
            return items.isEmpty();
        }
    }

    /**
     * The products loaded, the ids that the store doesn't know, or the error.
     */
    public interface MRGSBankProductsResponse {
        @NonNull
        List<MRGSBillingProduct> getProducts();

        @NonNull
        List<String> getInvalidProductIds();

        @Nullable
        MRGSError getError();
    }

    /**
     * A purchase of one product, with the game's payload that comes back with its result.
     */
    public static class MRGSBankPurchaseRequest {
        @NonNull
        private final String productId;
        @Nullable
        private final String developerPayload;
        private final int quantity;

        public MRGSBankPurchaseRequest(@NonNull String productId, @Nullable String developerPayload) {
            this(productId, developerPayload, 1);
        }

        public MRGSBankPurchaseRequest(@NonNull String productId, @Nullable String developerPayload, int quantity) {
            this.productId = productId;
            this.developerPayload = developerPayload;
            this.quantity = quantity;
        }

        @NonNull
        public String getProductId() {
            return productId;
        }

        @NonNull
        public Optional<String> getDeveloperPayload() {
            return Optional.ofNullable(developerPayload);
        }

        public boolean hasDeveloperPayload() {
            return MRGSStringUtils.isNotEmpty(developerPayload);
        }

        public int getQuantity() {
            return quantity;
        }
    }

    /**
     * A store's purchase as the server validated it.
     */
    public interface MRGSBankTransaction {
        String getTransactionId();

        String getRawPurchaseResult();

        String getSignature();

        long getOriginalPurchaseTime();

        int getQuantity();
    }

    /**
     * The result of a purchase: the product, its transaction, or the error.
     */
    public interface MRGSBankPurchaseResult {
        String getProductIdentifier();

        @Nullable
        MRGSBillingProduct getProduct();

        @Nullable
        MRGSBankTransaction getTransaction();

        @Nullable
        MRGSError getError();

        String getDeveloperPayload();
    }
}
