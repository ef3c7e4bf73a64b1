/*
 * Parses a server's purchase-validation reply into typed fields. The constructor keeps the raw
 * response string, and its init block reads the top-level forwarding flag, the status code and the
 * products array from it. Each array entry becomes a Product. A missing required key or an unknown
 * status code makes construction throw, so an instance exists only if the whole response parsed.
 * Each Product also reads its own status, which drives isFirstClientValidation.
 */
package games.my.mrgs.internal.bus.data

import androidx.annotation.RestrictTo
import org.json.JSONObject

private const val J_SEND_TO_AF = "sendToAf"
private const val J_STATUS = "status"
private const val J_PRODUCTS = "products"

private const val J_PRODUCT_ID = "productId"
private const val J_PRODUCT_PRICE = "price"
private const val J_PRODUCT_CURRENCY = "currency"
private const val J_PRODUCT_QUANTITY = "quantity"
private const val J_PRODUCT_PAYMENT_AMOUNT = "paymentAmount"
private const val J_PRODUCT_TRIAL_PERIOD = "isTrialPeriod"
private const val J_PRODUCT_TEST_PURCHASE = "isTestPurchase"
private const val J_PRODUCT_SUBSCRIPTION = "isSubscription"
private const val J_PRODUCT_NEW_SUBSCRIPTION = "isNewSubscription"
private const val J_PRODUCT_FIRST_PAYMENT_USER = "isFirstPaymentUser"
private const val J_PRODUCT_FIRST_CLIENT_VALIDATION = "isFirstClientValidation"

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class ValidatedPurchase(
    val paymentSource: PaymentSource,
    val orderId: String,
    val purchaseToken: String,
    val originalServerResponse: String,
) {
    val shouldSendToAppsflyer: Boolean
    val status: PaymentStatus
    val products: List<Product>

    /**
     * Codes match the numeric status in the response; INVALID (-1) is also the fallback when a
     * product has no status key.
     */
    enum class PaymentStatus(val code: Int) {
        INVALID(-1), OK(0), ALREADY_EXIST(1), EXIST_AND_CLOSED(2)
    }

    class Product constructor(json: JSONObject) {
        val productId: String
        val price: Double
        val currency: String
        val quantity: Int
        val paymentAmount: Double
        val isTrialPeriod: Boolean
        val isTestPurchase: Boolean
        val isSubscription: Boolean
        val isNewSubscription: Boolean
        val isFirstPaymentUser: Boolean
        private val status: Int
        private val firstClientValidation: Boolean?

        val isFirstClientValidation: Boolean
            get() {
                // A negative status always gives false, even if the explicit flag in the JSON is
                // true.
                if (status < 0) {
                    return false
                }

                // For a non-negative status, an explicit isFirstClientValidation key in the
                // product JSON overrides the status rule.
                firstClientValidation?.let {
                    return it
                }

                // With no explicit flag, only OK counts; for example, status 1 (ALREADY_EXIST)
                // gives false.
                return status == PaymentStatus.OK.code
            }

        init {
            // productId, price, currency and paymentAmount are required, and a missing one throws
            // JSONException; the remaining fields have defaults.
            productId = json.getString(J_PRODUCT_ID)
            price = json.getDouble(J_PRODUCT_PRICE)
            currency = json.getString(J_PRODUCT_CURRENCY)
            // An absent quantity defaults to 1.
            quantity = json.optInt(J_PRODUCT_QUANTITY, 1)
            paymentAmount = json.getDouble(J_PRODUCT_PAYMENT_AMOUNT)
            isTrialPeriod = json.optBoolean(J_PRODUCT_TRIAL_PERIOD, false)
            isTestPurchase = json.optBoolean(J_PRODUCT_TEST_PURCHASE, false)
            isSubscription = json.optBoolean(J_PRODUCT_SUBSCRIPTION, false)
            isNewSubscription = json.optBoolean(J_PRODUCT_NEW_SUBSCRIPTION, false)
            isFirstPaymentUser = json.optBoolean(J_PRODUCT_FIRST_PAYMENT_USER, false)
            // Status is read from this product's own object, not the top-level response; if it is
            // absent, the value is -1, so isFirstClientValidation is false.
            status = json.optInt(J_STATUS, PaymentStatus.INVALID.code)
            // Stays null when the key is absent, which lets the getter tell "not sent" apart from
            // an explicit false.
            firstClientValidation =
                if (json.has(J_PRODUCT_FIRST_CLIENT_VALIDATION))
                    json.getBoolean(J_PRODUCT_FIRST_CLIENT_VALIDATION)
                else null
        }
    }

    init {
        JSONObject(originalServerResponse).apply {
            // An absent sendToAf key means true, so forwarding happens by default.
            shouldSendToAppsflyer = optBoolean(J_SEND_TO_AF, true)
            // Status must equal one of the four codes; for example, 3 throws IllegalStateException
            // with the raw response in the message.
            status = getInt(J_STATUS).let { code ->
                PaymentStatus.values().find {
                    it.code == code
                } ?: throw IllegalStateException("Unknown status($code) in: $originalServerResponse")
            }

            // A missing products key throws; an empty array yields an empty list.
            getJSONArray(J_PRODUCTS).let {
                products = mutableListOf<Product>().apply {
                    for (idx in 0 until it.length()) {
                        add(Product(it.optJSONObject(idx)))
                    }
                }
            }
        }
    }
}
