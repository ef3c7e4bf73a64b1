/*
 * Wraps a Google Play Billing `ProductDetails` so the library's shared `Product` interface can
 * report its type and a JSON snapshot of the product. `toJson` writes the top-level fields and
 * hands each offer list to `toJsonArray`, which maps every element through the `toJson` overload
 * that matches its type. One-time offers expand into nested objects for discount, quantity,
 * preorder, rental and time-window data, while subscription offers expand into pricing phases.
 * Required fields go through `put`, and nullable ones go through `putOpt`, so an absent value
 * leaves its key out instead of writing null.
 */
package games.my.mrgs.internal.payautotracker.google

import androidx.annotation.RestrictTo
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import games.my.mrgs.internal.payautotracker.Product
import games.my.mrgs.internal.payautotracker.ProductType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
class GoogleProduct(
    private val product: ProductDetails
) : Product {

    /**
     * Maps the billing client's type string onto the library enum; any value other than the two
     * known constants throws IllegalStateException from `error`, so callers get no fallback type.
     */
    override fun getProductType(): ProductType {
        return when (val type = product.productType) {
            BillingClient.ProductType.INAPP -> ProductType.INAPP
            BillingClient.ProductType.SUBS -> ProductType.SUBS
            else -> error("Unknown product type: $type")
        }
    }

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("productId", product.productId)
            put("productType", product.productType)
            put("title", product.title)
            put("name", product.name)
            put("description", product.description)
            // The `::toJson` reference resolves by the list's element type to the
            // `OneTimePurchaseOfferDetails` overload; a null list leaves the key out, whereas an
            // empty list still writes an empty array.
            putOpt("oneTimePurchaseOfferDetails", product.oneTimePurchaseOfferDetailsList?.toJsonArray(::toJson))
            // Here the reference resolves to the `SubscriptionOfferDetails` overload instead.
            putOpt("subscriptionOfferDetails", product.subscriptionOfferDetails?.toJsonArray(::toJson))
        }
    }

    private fun toJson(details: ProductDetails): JSONObject {
        return JSONObject().apply {
            put("productId", details.productId)
            put("productType", details.productType)
            put("title", details.title)
            put("name", details.name)
            put("description", details.description)
            putOpt("oneTimePurchaseOfferDetails", details.oneTimePurchaseOfferDetailsList?.toJsonArray(::toJson))
            putOpt("subscriptionOfferDetails", details.subscriptionOfferDetails?.toJsonArray(::toJson))
        }
    }

    /**
     * Price, micros and currency are always written; every optional field below is omitted when
     * the billing object returns null for it.
     */
    private fun toJson(details: ProductDetails.OneTimePurchaseOfferDetails): JSONObject {
        return JSONObject().apply {
            put("formattedPrice", details.formattedPrice)
            put("priceAmountMicros", details.priceAmountMicros)
            put("priceCurrencyCode", details.priceCurrencyCode)
            putOpt("offerId", details.offerId)
            putOpt("purchaseOptionId", details.purchaseOptionId)
            putOpt("fullPriceMicros", details.fullPriceMicros)
            // The identity lambda copies each tag string unchanged into the array, keeping the
            // original order.
            putOpt("offerTags", details.offerTags?.toJsonArray { it })
            // Each nested block is serialized by the private extension `toJson` declared below for
            // its type, not by the overloads taking a parameter.
            putOpt("discountDisplayInfo", details.discountDisplayInfo?.toJson())
            putOpt("limitedQuantityInfo", details.limitedQuantityInfo?.toJson())
            putOpt("preorderDetails", details.preorderDetails?.toJson())
            putOpt("rentalDetails", details.rentalDetails?.toJson())
            putOpt("validTimeWindow", details.validTimeWindow?.toJson())
        }
    }

    private fun ProductDetails.OneTimePurchaseOfferDetails.DiscountDisplayInfo.toJson(): JSONObject {
        return JSONObject().apply {
            // The amount is a nested object, while the percentage is a plain value; either key is
            // dropped when null.
            putOpt("discountAmount", discountAmount?.toJson())
            putOpt("percentageDiscount", percentageDiscount)
        }
    }

    private fun ProductDetails.OneTimePurchaseOfferDetails.DiscountDisplayInfo.DiscountAmount.toJson(): JSONObject {
        return JSONObject().apply {
            put("discountAmountMicros", discountAmountMicros)
            put("discountAmountCurrencyCode", discountAmountCurrencyCode)
            put("formattedDiscountAmount", formattedDiscountAmount)
        }
    }

    private fun ProductDetails.OneTimePurchaseOfferDetails.LimitedQuantityInfo.toJson(): JSONObject {
        return JSONObject().apply {
            put("maximumQuantity", maximumQuantity)
            put("remainingQuantity", remainingQuantity)
        }
    }

    private fun ProductDetails.OneTimePurchaseOfferDetails.PreorderDetails.toJson(): JSONObject {
        return JSONObject().apply {
            put("preorderPresaleEndTimeMillis", preorderPresaleEndTimeMillis)
            put("preorderReleaseTimeMillis", preorderReleaseTimeMillis)
        }
    }

    private fun ProductDetails.OneTimePurchaseOfferDetails.RentalDetails.toJson(): JSONObject {
        return JSONObject().apply {
            put("rentalExpirationPeriod", rentalExpirationPeriod)
            put("rentalPeriod", rentalPeriod)
        }
    }

    private fun ProductDetails.OneTimePurchaseOfferDetails.ValidTimeWindow.toJson(): JSONObject {
       return JSONObject().apply {
           // `putOpt` drops a null bound, so a window open at one end yields an object with only
           // the other key.
           putOpt("startTimeMillis", startTimeMillis)
           putOpt("endTimeMillis", endTimeMillis)
       }
    }

    /**
     * `basePlanId` and the pricing phases are always present, while the offer id, tags and
     * installment details are optional.
     */
    private fun toJson(details: ProductDetails.SubscriptionOfferDetails): JSONObject {
        return JSONObject().apply {
            put("basePlanId", details.basePlanId)
            // Wraps the phase list in an object, giving `{"pricingPhaseList":[...]}` rather than a
            // bare array.
            put("pricingPhases", toJson(details.pricingPhases))
            putOpt("offerId", details.offerId)
            putOpt("offerTags", details.offerTags?.toJsonArray { it })
            putOpt("installmentPlanDetails", details.installmentPlanDetails?.toJson())
        }
    }

    private fun ProductDetails.InstallmentPlanDetails.toJson(): JSONObject {
        return JSONObject().apply {
            put(
                "installmentPlanCommitmentPaymentsCount",
                installmentPlanCommitmentPaymentsCount
            )
            put(
                "subsequentInstallmentPlanCommitmentPaymentsCount",
                subsequentInstallmentPlanCommitmentPaymentsCount,
            )
        }
    }

    private fun toJson(phases: ProductDetails.PricingPhases): JSONObject {
        return JSONObject().apply {
            put("pricingPhaseList", phases.pricingPhaseList.toJsonArray(::toJson))
        }
    }

    /**
     * Prices are in micros, so 4,990,000 with currency "USD" means 4.99; the billing period and
     * recurrence mode are copied as the billing client reports them.
     */
    private fun toJson(phase: ProductDetails.PricingPhase): JSONObject {
        return JSONObject().apply {
            put("formattedPrice", phase.formattedPrice)
            put("priceAmountMicros", phase.priceAmountMicros)
            put("priceCurrencyCode", phase.priceCurrencyCode)
            put("billingPeriod", phase.billingPeriod)
            put("billingCycleCount", phase.billingCycleCount)
            put("recurrenceMode", phase.recurrenceMode)
        }
    }

    /**
     * Builds the array in list order by calling `function` once per element; for example, a list
     * of two phases gives a two-element array, first phase first.
     */
    private fun <T> List<T>.toJsonArray(function: (T) -> Any?): JSONArray {
        val result = JSONArray()
        for (item in this) {
            result.put(function(item))
        }
        return result
    }
}
