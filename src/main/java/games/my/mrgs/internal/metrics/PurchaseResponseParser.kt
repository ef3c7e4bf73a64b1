/*
 * Turns an upload's response body plus its original request params into a ValidatedPurchase.
 */
package games.my.mrgs.internal.metrics

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSMap
import games.my.mrgs.internal.bus.data.ValidatedPurchase

@RestrictTo(RestrictTo.Scope.LIBRARY)
interface PurchaseResponseParser {

    /**
     * Implementations may throw on bad input, and callers must catch it.
     */
    @Throws(java.lang.Exception::class)
    fun parse(loadData: String, originalParams: MRGSMap): ValidatedPurchase
}
