/*
 * Bundles the user, the product and the bank purchase request it came from, taking the developer
 * payload once at construction; an absent payload is stored as null.
 */
package games.my.mrgs.billing.internal

import games.my.mrgs.billing.MRGSBillingEntities
import games.my.mrgs.billing.MRGSBillingProduct

class PurchaseRequestContext<Product : MRGSBillingProduct>(
    val userId: String, val product: Product, val originalRequest: MRGSBillingEntities.MRGSBankPurchaseRequest
) {
    val developerPayload: String?

    init {
        developerPayload = originalRequest.developerPayload.orElse(null)
    }

}
