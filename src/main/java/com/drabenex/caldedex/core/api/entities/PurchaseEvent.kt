package com.drabenex.caldedex.core.api.entities

/**
 * A purchase made by the user.
 *
 * @property transactionId identifier of the purchase transaction, if available
 */
public class PurchaseEvent @JvmOverloads constructor(
    public val amount: Double,
    public val currency: String,
    public val sku: String?,
    public val name: String? = null,
    public val transactionId: String? = null
) {

    /**
     * A plain class, not a data class, so equality is by reference. This override gives the
     * readable form.
     */
    override fun toString(): String {
        return "PurchaseEvent(amount=$amount, currency=$currency, sku=$sku, " +
            "name=$name, transactionId=$transactionId)"
    }
}
