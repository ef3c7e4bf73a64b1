/*
 * Library-internal contract for an item that reports its type and serializes to JSON.
 */
package games.my.mrgs.internal.payautotracker

import androidx.annotation.RestrictTo
import org.json.JSONException
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
interface Product {
    fun getProductType(): ProductType

    @Throws(JSONException::class)
    fun toJson(): JSONObject
}
