/*
 * Formats a product price for display, adding the currency symbol when the price text is a plain
 * number.
 */
package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo

import com.gaa.sdk.iap.ProductDetail

import games.my.mrgs.MRGSLog

import java.util.Currency

@RestrictTo(RestrictTo.Scope.LIBRARY)
fun ProductDetail.getLocalizedPrice(): String =
    when (price.toDoubleOrNull()) {
        // Non-numeric price text, such as text that already contains a symbol, is returned
        // unchanged.
        null -> price
        else -> {
            // For example, price "4.99" with code "USD" gives "4.99 $" in a locale whose USD
            // symbol is "$". An unknown currency code throws, and the catch returns the bare
            // price.
            try {
                "$price ${Currency.getInstance(priceCurrencyCode).symbol}"
            } catch (e: Exception) {
                MRGSLog.error("ProductDetail#getLocalizedPrice failed: ${e.message}", e)
                price
            }
        }
    }
