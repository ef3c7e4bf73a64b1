@file:JvmName("GoogleBillingAdapterKt")

package games.my.mrgs.internal.payautotracker.google

import org.json.JSONObject

/**
 * This is file-private, so it does not clash with the TAG in GoogleApi.kt.
 */
private const val TAG = "MRGSPurchaseTracker[GoogleBilling]"

/**
 * A JSON object filled by the block.
 */
internal inline fun json(block: JSONObject.() -> Unit): JSONObject = JSONObject().apply(block)
