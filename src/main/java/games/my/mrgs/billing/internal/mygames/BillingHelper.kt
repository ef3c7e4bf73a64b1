/*
 * Turns a payment deeplink carried by an Intent into the older JSON result format, with keys
 * status, detail and orderId, and hands that JSON to PurchaseResultMapper. Both Intent-based
 * public methods run the private converter first; toPurchaseOperationResult maps its output
 * straight to a MygamesProductRequest. parseDeeplinkPurchaseData also reads productId and payload
 * from the same deeplink to build purchase data. parseRedirectUri is separate: it pulls a nested
 * URI out of a redirectUri query parameter.
 */
package games.my.mrgs.billing.internal.mygames

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSLog

import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal object BillingHelper {

    private const val ORDER_ID = "orderId"
    private const val STATUS = "status"
    private const val DETAIL = "detail"
    private const val MESSAGE = "message"

    private const val SUCCESSFUL_PURCHASE = "successfulPurchase"
    private const val FAILED_PURCHASE = "failedPurchase"
    private const val CANCELLED_PAYMENT = "cancelledPayment"

    private const val SUCCESS = "success"
    private const val FAIL = "fail"
    private const val CANCELLED = "cancelled"

    private const val REDIRECT_URI = "redirectUri"

    fun parseRedirectUri(dataString: String?): Uri? {
        if (dataString == null) {
            MRGSLog.d("BillingHelper#parseRedirectUri, dataString is null.")
            return null
        }

        // The redirectUri query value is parsed again as a Uri of its own; if the parameter is
        // absent the result is null rather than an empty Uri.
        return Uri.parse(dataString).getQueryParameter(REDIRECT_URI)?.let { Uri.parse(it) }
    }

    fun toPurchaseOperationResult(intent: Intent?): MygamesProductRequest {
        val result = convertNewOperationResultToOldFormat(intent)
        return PurchaseResultMapper.purchaseOperationResult(result)
    }

    fun parseDeeplinkPurchaseData(intent: Intent?): String? {
        val result = convertNewOperationResultToOldFormat(intent)
        // The check looks for the key in the JSON text. JSONObject.put with a null value stores
        // nothing, so a deeplink without an orderId query parameter fails here.
        if (result.isNullOrEmpty() || !result.contains(ORDER_ID)) {
            MRGSLog.error("BillingHelper#parseDeeplinkPurchaseData, failed, cause: couldn't parse orderId")
            return null
        }
        // These non-null assertions hold because the converter returns non-null only when the
        // intent and its dataString are both present and non-empty.
        val deeplink = intent!!.dataString!!
        val uri = Uri.parse(deeplink)
        val productId = uri.getQueryParameter("productId")
        if (productId.isNullOrEmpty()) {
            MRGSLog.error("BillingHelper#parseDeeplinkPurchaseData, failed, cause: couldn't parse productId")
            return null
        }
        // Unlike productId, a missing payload is allowed and is passed on as null.
        val developerPayload = uri.getQueryParameter("payload")
        val params = Bundle()
        params.putString("product_id", productId)
        params.putString("developer_payload", developerPayload)
        return PurchaseResultMapper.createPurchaseData(params, result)
    }

    /**
     * Converts the deeplink of the intent to the old JSON result format,
     * whose status is one of successfulPurchase, failedPurchase or cancelledPayment.
     */
    private fun convertNewOperationResultToOldFormat(intent: Intent?): String? {
        if (intent == null) {
            MRGSLog.error("BillingHelper#convertNewOperationResultToOldFormat, failed, cause: intent is null")
            return null
        }
        val deeplink = intent.dataString
        if (deeplink.isNullOrEmpty()) {
            MRGSLog.error("BillingHelper#convertNewOperationResultToOldFormat, failed, cause: deeplink is null")
            return null
        }
        val uri = try {
            Uri.parse(deeplink)
        } catch (e: Exception) {
            val message = "BillingHelper#convertNewOperationResultToOldFormat, failed, cause: "
            MRGSLog.error(message, e)
            return null
        }
        val newStatus = uri.getQueryParameter(STATUS)
        // Only "success" and "fail" are recognised. Any other value, including a missing status
        // parameter, becomes cancelledPayment, so an unreadable deeplink reads as a cancellation
        // rather than a failure.
        val newStatusOldScheme = when (newStatus) {
            SUCCESS -> SUCCESSFUL_PURCHASE
            FAIL -> FAILED_PURCHASE
            else -> CANCELLED_PAYMENT
        }
        // The new scheme's message parameter is stored under the old detail key. Defaulting to an
        // empty string keeps detail always present in the JSON.
        val detail = uri.getQueryParameter(MESSAGE) ?: ""
        val orderId = uri.getQueryParameter(ORDER_ID)
        val jsonObject = JSONObject()
        jsonObject.put(STATUS, newStatusOldScheme)
        jsonObject.put(DETAIL, detail)
        // A null orderId leaves the key out entirely, which parseDeeplinkPurchaseData relies on to
        // reject the result.
        jsonObject.put(ORDER_ID, orderId)
        return jsonObject.toString()
    }
}
