/*
 * GAA SDK QueryPurchasesListener that keeps, in public final fields, the OneStoreBilling manager,
 * the GaaBillingProduct and the ValidationResultV2 supplied at construction, so a purchases query
 * stays tied to that product and validation result.
 */
package games.my.mrgs.billing;

import com.gaa.sdk.iap.QueryPurchasesListener;

import games.my.mrgs.billing.internal.GaaBillingProduct;
import games.my.mrgs.billing.internal.ValidationResultV2;

public final class PurchasesQueryAdapter implements QueryPurchasesListener {

    public final OneStoreBilling billingManager;
    public final GaaBillingProduct purchaseStore;
    public final ValidationResultV2 validationResult;

    public PurchasesQueryAdapter(
            OneStoreBilling billingManager,
            GaaBillingProduct purchaseStore,
            ValidationResultV2 validationResult
    ) {
        this.billingManager = billingManager;
        this.purchaseStore = purchaseStore;
        this.validationResult = validationResult;
    }
}
