/*
 * Abstracts a store billing client for the purchase auto-tracker. It reports its payment source,
 * can be started and stopped, pushes receipt updates to the listener given to setListener, and
 * looks up products by receipt or by id and type.
 */
package games.my.mrgs.internal.payautotracker

import androidx.annotation.RestrictTo
import games.my.mrgs.internal.bus.data.PaymentSource

@RestrictTo(RestrictTo.Scope.LIBRARY)
interface BillingClientAdapter {

    val paymentSource: PaymentSource
    fun isStopped(): Boolean

    /**
     * Each receipt comes back paired with the products found for it.
     */
    suspend fun queryProducts(
        receipts: List<Receipt>
    ): List<Pair<Receipt, List<Product>>>

    suspend fun queryProducts(
        productIds: List<String>,
        productType: ProductType
    ): List<Product>

    fun setListener(listener: BillingUpdatesListener)
    fun start()
    fun stop()

    /**
     * As a fun interface, it can be passed as a lambda.
     */
    fun interface BillingUpdatesListener {
        fun onReceiptsUpdated(receipts: List<Receipt>)
    }
}
