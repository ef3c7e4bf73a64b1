/*
 * Checks ten of a native view's optional views for null and turns the result into text, one "name:
 * set" or "name: missing" line each, for the diagnostics dialog.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.inline

import com.drabenex.caldedex.core.api.NativeView

/** Which of the native layout's views the app gave, and which it left out. */
internal class NativeIntegrationReport(nativeView: NativeView) {
    val views: Map<String, Boolean> = with(nativeView) {
        // A linked map keeps insertion order, so the report always lists the views in this order.
        linkedMapOf(
            "Title" to (title != null),
            "Body" to (body != null),
            "Call to action" to (callToAction != null),
            "Icon" to (icon != null),
            "Ad badge" to (adBadge != null),
            "Media" to (media != null),
            "Advertiser" to (advertiser != null),
            "Store" to (store != null),
            "Price" to (price != null),
            "Star rating" to (starRating != null),
        )
    }

    override fun toString(): String =
        views.entries.joinToString("\n") { (name, given) -> "$name: ${if (given) "set" else "missing"}" }
}
