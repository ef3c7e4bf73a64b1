/*
 * Builds a JSON description of a Google Play purchase from an in-app purchase event and posts it
 * to the validation endpoint that the host supplies for the project, then turns the HTTP outcome
 * into a success or failure result. The work runs on the IO dispatcher. Body assembly, URL lookup,
 * sending and response parsing all happen inside one try block. Exceptions thrown there, including
 * those from parsing or an empty body, are logged and returned as a failure with code -1 rather
 * than rethrown.
 */
package games.my.mrgs.internal.payautotracker.google

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.internal.api.post
import games.my.mrgs.internal.payautotracker.Api
import games.my.mrgs.internal.payautotracker.InAppPurchaseEvent
import games.my.mrgs.internal.payautotracker.ProductType
import games.my.mrgs.internal.utils.makeHttpRequest
import games.my.mrgs.internal.utils.requireNotEmpty

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * A concrete implementation of the API interface for interacting with Google services.
 * This class encapsulates the logic for validating Google Play purchases.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class GoogleApi(private val projectId: String, private val host: MRGSHost): Api {

    /**
     * Asynchronously validates a Google Play in-app purchase.
     *
     * This suspend function performs the validation on a background thread (IO dispatcher)
     * to avoid blocking the main thread.
     *
     * @param event The [InAppPurchaseEvent] containing the details of the purchase,
     * including the receipt and potentially device/app information.
     * @return A [Api.ValidationResult] which is either a success with the server's
     * response body or a failure with details of the error.
     */
    override suspend fun validatePurchase(event: InAppPurchaseEvent): Api.ValidationResult = withContext(Dispatchers.IO) {
        try {
            val purchaseReceipt = event.receipt
            val requestBody = JSONObject().apply {
                put("productIds", JSONArray(purchaseReceipt.productIds))
                put("productDetails", JSONArray().apply {
                    event.products.forEach { product ->
                        put(product.toJson())
                    }
                })
                put("purchaseToken", purchaseReceipt.purchaseToken)
                put("isSubscription", purchaseReceipt.productType == ProductType.SUBS)
                // Integer division truncates, so a purchaseTime of 1_234_567 is sent as 1_234.
                put("createTime", purchaseReceipt.purchaseTime / 1_000)
                purchaseReceipt.originalJson()?.let {
                    put("transactionReceipt", it)
                }
                // Null or empty values are left out rather than sent as empty strings. Each
                // optional string field below follows the same rule.
                purchaseReceipt.signature()?.takeUnless { it.isEmpty() }?.let {
                    put("purchaseSignature", it)
                }
                event.appsflyerId?.takeUnless { it.isEmpty() }?.let {
                    put("appsflyerId", it)
                }

                // Device fields go into a nested object, which is attached under "device" only
                // when it ends up with at least one key.
                JSONObject().apply {
                    put("platform", "Android")
                    event.deviceId?.takeUnless { it.isEmpty() }?.let {
                        put("deviceId", it)
                    }
                    event.localeCountryCode?.takeUnless { it.isEmpty() }?.let {
                        put("country", it)
                    }
                    event.idfa?.takeUnless { it.isEmpty() }?.let {
                        put("idfa", it)
                    }
                    event.idfv?.takeUnless { it.isEmpty() }?.let {
                        put("idfv", it)
                    }
                }.also {
                    if (it.length() > 0) {
                        put("device", it)
                    }
                }

                // Unlike "device", the "app" object is attached even when none of its fields were
                // set, so the server always receives an "app" key, possibly empty.
                JSONObject().apply {
                    event.appVersionName?.takeUnless { it.isEmpty() }?.let {
                        put("version", it)
                    }
                    event.appVersionBuild?.takeUnless { it.isEmpty() }?.let {
                        put("build", it)
                    }
                    event.installerSource?.takeUnless { it.isEmpty() }?.let {
                        put("installerSource", it)
                    }
                }.also {
                    put("app", it)
                }

                // The "user" object is created only when a non-empty userId exists, so the whole
                // key is absent otherwise.
                event.userId?.takeUnless { it.isEmpty() }?.let {
                    JSONObject().apply {
                        put("userId", it)
                    }.also {
                        put("user", it)
                    }
                }
            }

            // The URL is resolved on every call from the host, using this instance's projectId.
            val url = host.validateGooglePurchase(projectId)
            val request = HttpRequest {
                url(url)
                post(MediaType.APPLICATION_JSON, requestBody)
            }

            val response = request.makeHttpRequest()
            if (response.isSuccessful) {
                // An empty or null body throws here, and the catch below turns that into a failure
                // result.
                val body = response.body().requireNotEmpty { "body cannot be null or empty " }
                // Only the nested "response" object reaches the success result. If that key is
                // missing, a JSONException is caught and reported as a failure.
                val json = JSONObject(body).getJSONObject("response")
                Api.ValidationResult.success(purchaseReceipt, json)
            } else {
                // A non-successful response keeps the HTTP status code and message, so callers can
                // tell server rejections apart from local errors.
                Api.ValidationResult.failure(purchaseReceipt, MRGSError(response.code(), response.message()))
            }
        } catch (e: Throwable) {
            MRGSLog.error("MRGSPurchaseTracker[GoogleApi]#validatePurchase failed, cause: ", e)
            // The value -1 marks failures that happened before or outside an HTTP status, and
            // e.message may be null.
            Api.ValidationResult.failure(event.receipt, MRGSError(-1, e.message))
        }
    }
}
