/*
 * Declares the suspending purchase validation call and its result. A ValidationResult can be built
 * only through success or failure, so it holds either a server response or an error, never both,
 * and always keeps the receipt.
 */
package games.my.mrgs.internal.payautotracker

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSError
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
interface Api {

    suspend fun validatePurchase(event: InAppPurchaseEvent): ValidationResult

    class ValidationResult private constructor(
        val receipt: Receipt,
        val serverResponse: JSONObject?,
        val error: MRGSError?
    ) {
        /**
         * A successful result always has a non-null serverResponse, because success requires one.
         */
        val isSuccessful: Boolean
            get() = (error == null)

        companion object {
            fun success(receipt: Receipt, response: JSONObject): ValidationResult {
                return ValidationResult(receipt, response, null)
            }

            fun failure(receipt: Receipt, error: MRGSError): ValidationResult {
                return ValidationResult(receipt, null, error)
            }
        }
    }
}
