/*
 * Reads first-phase pricing from subscription offers and forwards a server validation result to
 * the core dispatcher. dispatchValidatedPurchase takes the "response" object from the validation
 * JSON, copies its top-level flags into each product entry, and sends the rewritten response as a
 * Google-sourced ValidatedPurchase. Any exception along the way is logged and nothing is
 * dispatched.
 */
package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo
import com.android.billingclient.api.ProductDetails
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.bus.CoreDispatcher
import games.my.mrgs.internal.bus.data.PaymentSource
import games.my.mrgs.internal.bus.data.ValidatedPurchase
import org.json.JSONObject

/**
 * Each price helper reads only the first entry of the pricing phase list, so a multi-phase offer
 * reports its opening phase and not later ones; an empty phase list throws
 * IndexOutOfBoundsException.
 */
public fun ProductDetails.SubscriptionOfferDetails.getPriceCurrencyCode(): String {
    return pricingPhases.pricingPhaseList[0].priceCurrencyCode;
}
public fun ProductDetails.SubscriptionOfferDetails.getPriceMicrosString(): String {
    return pricingPhases.pricingPhaseList[0].priceAmountMicros.toString();
}

public fun ProductDetails.SubscriptionOfferDetails.getFormattedPrice() : String {
    return pricingPhases.pricingPhaseList[0].formattedPrice;
}



@RestrictTo(RestrictTo.Scope.LIBRARY)
public fun dispatchValidatedPurchase(transaction: BillingTransaction, validationResult: ValidationResultV2) {

    try {
        val paymentSystem = PaymentSource.GOOGLE
        val paymentToken: String = transaction.getPaymentId2() ;
        val verifyUrl: String = transaction.getVerifyUrl2() ;
        // getJSONObject returns the object stored inside originalJson, so the edits below also
        // change the JSON held by validationResult. A missing key or a wrongly typed value throws
        // JSONException and ends in the catch block.
        val response =  validationResult.originalJson.getJSONObject("response")
        val products =  response.getJSONArray("products")

        var i = 0
        val n: Int = products.length()

        // Copies the response-level flags into every product entry.
        while (i < n) {
            val product: JSONObject = products.getJSONObject(i)
            product.put("status",  response.getInt("status"))
            product.put("isTrialPeriod", response.getBoolean("isTrialPeriod"))
            product.put("isTestPurchase", response.getBoolean("isTestPurchase"))
            product.put("isSubscription", response.getBoolean("isSubscription"))
            product.put("isFirstPaymentUser", response.getBoolean("isFirstPaymentUser"))
            // Derived from status: status 0 gives isNewSubscription true, and any other status
            // gives false.
            product.put(
                "isNewSubscription",
                response.getInt("status") == 0
            )
            // Copied only when the server sent it, so otherwise the products carry no
            // isFirstClientValidation key at all.
            if (response.has("isFirstClientValidation")) {
                product.put(
                    "isFirstClientValidation",
                    response.getBoolean("isFirstClientValidation")
                )
            }
            products.put(i, product)
            i++
        }

        response.put("products", products)
        val resultString = response.toString()
        val validated = ValidatedPurchase(paymentSystem, paymentToken, verifyUrl, resultString)
        CoreDispatcher.dispatchValidatedPurchase(validated)

    } catch (ex: java.lang.Exception) {
        MRGSLog.error("MRGSGoogleBilling dispatchValidatedPurchase failed, cause: ", ex)
    }
}
