/*
 * Turns the server response to a Google purchase upload into a ValidatedPurchase. The transaction
 * id comes from the nested "response" object of the body, and the purchase token comes from the
 * POST section of the original request params. Either value is rejected when empty.
 */
package games.my.mrgs.internal.metrics

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSMap
import games.my.mrgs.internal.bus.data.PaymentSource
import games.my.mrgs.internal.bus.data.ValidatedPurchase
import games.my.mrgs.internal.utils.requireNotEmpty
import org.json.JSONException
import org.json.JSONObject

private const val J_PURCHASE_TOKEN = "purchaseToken"
private const val J_TRANSACTION_ID = "transactionId"

@RestrictTo(RestrictTo.Scope.LIBRARY)
class GooglePurchaseResponseParser: PurchaseResponseParser {

    @Throws(JSONException::class)
    override fun parse(loadData: String, originalParams: MRGSMap): ValidatedPurchase {
        // getJSONObject throws JSONException when "response" is absent or not an object, and that
        // exception reaches the caller.
        val response = JSONObject(loadData).getJSONObject("response")
        val transactionId = response.optString(J_TRANSACTION_ID).requireNotEmpty {
            "Couldn't parse transactionId from response"
        }

        // A missing or non-String token becomes null through the safe cast before the non-empty
        // check.
        val purchaseToken = (originalParams.getFromPath(
            "POST",
            J_PURCHASE_TOKEN
        ) as? String).requireNotEmpty {
            "Couldn't parse purchaseToken from request params"
        }

        // The whole response object is kept, re-serialized, as the last argument.
        return ValidatedPurchase(PaymentSource.GOOGLE, transactionId, purchaseToken, response.toString())
    }
}
