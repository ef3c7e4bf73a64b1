/*
 * Inspects a shown fullscreen ad's view tree and logs its creative: the first WebView's HTML, or a
 * JSON response read from a field of that WebView. The Factory builds a detector only when the
 * toggle is on and the controller has a selected instance, and CreativeAdInfo is then used only to
 * prefix log lines. registerCallbacks must run before the ad activity resumes. The first resumed
 * activity starts detectCreative on a supervisor scope, and any destroyed activity unregisters the
 * callbacks. checkCreative is a separate synchronous path that checks the WebView's class name
 * before reading the JSON. Reflection errors are caught and logged, so the methods return null or
 * nothing instead of throwing.
 */
package com.weldedor.android.caldedex.core.internal

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class CreativeDetector(
    private val adInfo: CreativeAdInfo,
    private val contexts: CoroutineDispatchers,
    private val application: Application,
) {
    /**
     * Set on the first onActivityResumed and never cleared, so each detector inspects at most one
     * activity.
     */
    private var hasResumed: Boolean = false

    /**
     * Keeps the exact registered instance so unregisterCallbacks can remove it; null when nothing
     * is registered.
     */
    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null

    /**
     * Snapshot of the selected instance; only adType and lifecycleId are read, in withPrefix.
     */
    data class CreativeAdInfo(
        val adNetwork: String,
        val mediation: String,
        val instanceId: String,
        val lifecycleId: String,
        val ecpm: Float,
        val adType: AdType,
    )

    class Factory {
        companion object {
            fun create(
                adController: AdController?,
                dispatchers: CoroutineDispatchers,
                application: Application,
            ): CreativeDetector? {
                // Returning here happens before adController is touched, so with the toggle off a
                // null controller is accepted; with it on, adController must be non-null.
                if (!CaldeDexToggles.fullscreenCreativeDetector) {
                    return null
                }
                // A null load result or a missing selected instance both end here with a warning
                // and no detector.
                val successResult = adController!!.loadResult()?.selectedInstance
                if (successResult == null) {
                    val message = { "No ad result success" }
                    CaldeDexLogger.warning(detectorTag, message)
                    return null
                }
                val adInfo = CreativeAdInfo(
                    adNetwork = successResult.mappedSubNetwork,
                    mediation = successResult.mapping.name,
                    instanceId = successResult.information.id,
                    lifecycleId = adController.loadResult()!!.adLifecycle.id,
                    ecpm = successResult.ecpm,
                    adType = adController.loadResult()!!.adType,
                )
                return CreativeDetector(
                    adInfo = adInfo,
                    contexts = dispatchers,
                    application = application,
                )
            }
        }
    }

    /**
     * Returns nothing; its only output is the HTML logged at debug level under the WebView
     * category, or an info line when no WebView exists.
     */
    suspend fun detectCreative(view: View) {
        val webView = findWebView(view)
        if (webView != null) {
            withContext(contexts.default) {
                // Reflection is tried first; only when it yields null does readOuterHtml suspend
                // until the page's JavaScript callback answers.
                val html = extractFromWebView(webView) ?: readOuterHtml(webView)
                if (html != null) {
                    CaldeDexLogger.debug(webViewTag) {
                        html
                    }
                }
            }
        } else {
            CaldeDexLogger.info(detectorTag) {
                webViewNotFoundMessage()
            }
        }
    }


    /**
     * Depth-first, pre-order search that returns the first WebView in child order; the WebView
     * check comes first because WebView is itself a ViewGroup, so a WebView's own children are
     * never searched.
     */
    private fun findWebView(view: View): WebView? {
        if (view is WebView) {
            return view
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                val webView = findWebView(child)
                if (webView != null) {
                    return webView
                }
            }
        }
        return null
    }

    /**
     * evaluateJavascript is posted to the view's thread because WebView calls must run on the
     * thread that created it; the result arrives JSON-encoded, so the HTML comes back as a quoted
     * string literal, and the coroutine stays suspended until the callback fires or it is
     * cancelled.
     */
    private suspend fun readOuterHtml(view: WebView): String? =
        suspendCancellableCoroutine { continuation ->
            view.post {
                view.evaluateJavascript("document.documentElement.outerHTML") { result ->
                    continuation.resume(result)
                }
            }
        }

    /**
     * SupervisorJob keeps one failed detection from cancelling the scope; launches run on the
     * default dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + contexts.default)

    @SuppressLint("DiscouragedPrivateApi")
    internal fun extractFromWebView(webView: WebView): String? {
        return try {
            var adObjectClass: Class<*>? = webView.javaClass
            var eField: Field? = null
            // getDeclaredField sees only the fields of that exact class, so the loop moves to each
            // superclass until a match is found or superclass becomes null.
            while (adObjectClass != null) {
                try {
                    eField = adObjectClass.getDeclaredField("e")
                    break
                } catch (e: NoSuchFieldException) {
                    // Field not in this class, try superclass
                    adObjectClass = adObjectClass.superclass
                }
            }

            if (eField != null) {
                eField.isAccessible = true
                val adController = eField.get(webView)
                if (adController != null) {
                    var controllerClass: Class<*>? = adController.javaClass
                    var nField: Field? = null
                    while (controllerClass != null) {
                        try {
                            nField = controllerClass.getDeclaredField("n")
                            break
                        } catch (e: NoSuchFieldException) {
                            // Field not in this class, try superclass
                            controllerClass = controllerClass.superclass
                        }
                    }

                    if (nField != null) {
                        nField.isAccessible = true
                        // as? gives null for a non-String value, which falls through to the field
                        // scan below instead of throwing.
                        val htmlField = nField.get(adController) as? String
                        if (htmlField != null && htmlField.isNotEmpty()) {
                            return htmlField
                        }
                    }

                    // If 'n' field not found or empty, search all String fields for HTML
                    val allFields = adController.javaClass.declaredFields
                    for (field in allFields) {
                        if (field.type == String::class.java) {
                            field.isAccessible = true
                            val value = field.get(adController) as? String
                            if (value != null) {
                                // Locale.ROOT keeps lowercasing locale-independent; for example
                                // "<HTML><BODY>" becomes "<html><body>", matches "<html", and the
                                // original-case value is returned.
                                val lowerValue = value.lowercase(Locale.ROOT)
                                if (lowerValue.contains("<html") ||
                                    lowerValue.contains("<body") ||
                                    lowerValue.contains("<a ") ||
                                    lowerValue.contains("<button")
                                ) {
                                    return value
                                }
                            }
                        }
                    }
                    null
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            val message = { htmlFieldsFailedMessage(e) }
            CaldeDexLogger.debug(detectorTag, message)
            null
        }
    }

    @SuppressLint("DiscouragedPrivateApi", "PrivateApi")
    internal fun extractFromObject(adObject: Any): String? {
        return try {
            val adObjectClass = adObject.javaClass
            // First try to find common field names directly in the class hierarchy
            val commonFieldNames =
                listOf("originalFullResponse", "fullResponse", "adObject", "response")
            for (fieldName in commonFieldNames) {
                var currentClass: Class<*>? = adObjectClass
                var field: Field? = null
                while (currentClass != null) {
                    try {
                        field = currentClass.getDeclaredField(fieldName)
                        break
                    } catch (e: NoSuchFieldException) {
                        // Try superclass
                        currentClass = currentClass.superclass
                    }
                }
                if (field != null) {
                    field.isAccessible = true
                    val value = field.get(adObject)
                    // toString lets a String field and an object field, such as a JSONObject, both
                    // qualify; the value must start with { or [, so leading whitespace makes it
                    // fail.
                    val valueStr = value?.toString()
                    if (valueStr != null && valueStr.isNotEmpty()) {
                        // Check if it looks like JSON
                        val looksLikeJson =
                            valueStr.startsWith("{") || valueStr.startsWith("[")
                        if (looksLikeJson) {
                            val message = {
                                jsonFieldFoundMessage(
                                    fieldName,
                                    adObjectClass
                                )
                            }
                            CaldeDexLogger.debug(detectorTag, message)
                            return valueStr
                        }
                    }
                }
            }

            // If not found, search the declared fields for anything that looks like JSON
            for (field in adObjectClass.declaredFields) {
                // The try around each field means one unreadable field is skipped silently and the
                // scan continues.
                try {
                    field.isAccessible = true
                    val value = field.get(adObject)
                    if (value != null) {
                        // Check if this looks like it might contain a JSON object
                        val valueClass = value.javaClass
                        val valueClassName = valueClass.name.lowercase(Locale.ROOT)
                        // The class name is lowercased before the check, so org.json.JSONObject
                        // becomes "org.json.jsonobject" and matches; a JSONArray would then pass
                        // the "[" check below.
                        if (valueClassName.contains("json") ||
                            valueClass.simpleName == "JSONObject"
                        ) {
                            val jsonStr = value.toString()
                            if (jsonStr.startsWith("{") || jsonStr.startsWith("[")) {
                                val message = {
                                    jsonObjectFoundMessage(
                                        field,
                                        value
                                    )
                                }
                                CaldeDexLogger.debug(detectorTag, message)
                                return jsonStr
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }


            // Reached only when neither pass matched; the message lists every declared field name
            // of the class to help locate the response.
            val message = {
                noJsonFieldMessage(
                    adObjectClass
                )
            }
            CaldeDexLogger.debug(detectorTag, message)
            null
        } catch (e: Exception) {
            val message = { reflectionFailedMessage(e) }
            CaldeDexLogger.warning(detectorTag, message)
            null
        }
    }

    /**
     * Runs synchronously on the caller's thread. Each exit, whether no WebView, a non-matching
     * class, a missing or null e field, or an empty response, logs an info line, and exceptions
     * become a warning instead of propagating.
     */
    fun checkCreative(view: View) {
        try {
            val webView = findWebView(view)
            if (webView == null) {
                val message = { noWebViewMessage() }
                CaldeDexLogger.info(detectorTag, message)
                return
            }

            // Check if the WebView class name matches AppLovin WebView pattern
            val webViewClass = webView.javaClass
            // Matches either the exact class name or any name containing the substring, ignoring
            // case.
            val isAppLovinWebView = webViewClass.name == "com.applovin.impl.adview.b" ||
                    webViewClass.name.contains("applovin", ignoreCase = true)

            if (!isAppLovinWebView) {
                val message = { notAppLovinMessage() }
                CaldeDexLogger.info(detectorTag, message)
                return
            }

            // Extract the adObject (field "e") from the WebView
            var searchClass: Class<*>? = webView.javaClass
            var eField: Field? = null
            while (searchClass != null) {
                try {
                    eField = searchClass.getDeclaredField("e")
                    break
                } catch (e: NoSuchFieldException) {
                    // Field not in this class, try superclass
                    searchClass = searchClass.superclass
                }
            }

            if (eField == null) {
                val message = { fieldENotFoundMessage() }
                CaldeDexLogger.info(detectorTag, message)
                return
            }

            eField.isAccessible = true
            val adObject = eField.get(webView)
            if (adObject == null) {
                val message = { fieldENullMessage() }
                CaldeDexLogger.info(detectorTag, message)
                return
            }

            // Extract the JSON response (e.g. originalFullResponse) and log it
            val jsonResponse = extractFromObject(adObject)
            // A found response is logged whole at debug level under the JSON category, not the
            // detector category.
            if (jsonResponse != null && jsonResponse.isNotEmpty()) {
                CaldeDexLogger.debug(jsonTag) {
                    jsonResponse
                }
            } else {
                val message = { responseEmptyMessage() }
                CaldeDexLogger.info(detectorTag, message)
            }
        } catch (e: Exception) {
            val message = { extractFailedMessage(e) }
            CaldeDexLogger.warning(detectorTag, message)
        }
    }

    /**
     * Receives callbacks for every activity in the application, so it must be called before the ad
     * activity resumes for that resume to be seen.
     */
    fun registerCallbacks() {
        val callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, p1: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            // Any activity's first resume after registration triggers detection on its decorView;
            // later resumes do nothing because hasResumed stays true.
            override fun onActivityResumed(activity: Activity) {
                // Only the first resumed activity is inspected
                if (!hasResumed) {
                    hasResumed = true
                    val activityRef = WeakReference(activity)
                    val message = { activityResumedMessage(activity) }
                    CaldeDexLogger.debug(detectorTag, message)
                    // Detection runs asynchronously on the scope, so onActivityResumed returns
                    // without waiting for it.
                    scope.launch {
                        detectCreative(activity.window.decorView)
                    }
                }
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, p1: Bundle) {
            }

            // Any destroyed activity, not only the one inspected, removes the callbacks and ends
            // detection.
            override fun onActivityDestroyed(activity: Activity) {
                unregisterCallbacks()
            }
        }
        application.registerActivityLifecycleCallbacks(callbacks)
        lifecycleCallbacks = callbacks
    }

    /**
     * runCatching swallows any exception from unregistering, and the field is cleared either way,
     * so a second call does nothing.
     */
    internal fun unregisterCallbacks() {
        lifecycleCallbacks?.let { callback ->
            runCatching {
                application.unregisterActivityLifecycleCallbacks(callback)
            }
        }
        lifecycleCallbacks = null
    }

    private fun withPrefix(message: String): String {
        // For example, an adType value of "interstitial" and a lifecycleId of "abc" turn "WebView
        // not found" into "[interstitial](lid:abc) WebView not found".
        return "[${adInfo.adType.value}](lid:${adInfo.lifecycleId}) $message"
    }

    private fun noWebViewMessage(): String =
        withPrefix("AppLovin creative not found - no WebView")

    private fun notAppLovinMessage(): String =
        withPrefix("AppLovin creative not found - WebView is not AppLovin class")

    private fun fieldENotFoundMessage(): String =
        withPrefix("AppLovin creative not found - field 'e' not found")

    private fun fieldENullMessage(): String =
        withPrefix("AppLovin creative not found - field 'e' is null")

    private fun responseEmptyMessage(): String =
        withPrefix("AppLovin creative not found - originalFullResponse is null or empty")

    private fun extractFailedMessage(e: Exception): String =
        withPrefix("Failed to extract AppLovin creative: ${e.message}")

    private fun htmlFieldsFailedMessage(e: Exception): String =
        withPrefix("Failed to extract HTML from fields: ${e.message}")

    private fun webViewNotFoundMessage(): String =
        withPrefix("WebView not found")

    private fun reflectionFailedMessage(e: Exception): String =
        withPrefix("Failed to extract JSON via reflection: ${e.message}")

    private fun noJsonFieldMessage(adObjectClass: Class<*>): String =
        withPrefix("No JSON field found in ${adObjectClass.name}. Available fields: ${adObjectClass.declaredFields.joinToString { it.name }}")

    private fun jsonFieldFoundMessage(fieldName: String, adObjectClass: Class<*>): String =
        withPrefix("Found JSON in field '$fieldName' of class ${adObjectClass.name}")

    private fun jsonObjectFoundMessage(field: Field, value: Any): String =
        withPrefix("Found JSON object in field '${field.name}' (type: ${value.javaClass.simpleName})")

    private fun activityResumedMessage(activity: Activity): String =
        withPrefix("Activity resumed: ${activity.javaClass.simpleName}")

    /**
     * Three log categories separate the WebView HTML, the detector's status messages and the
     * extracted JSON responses.
     */
    companion object {
        private val webViewTag = Category("CREATIVE-WEBVIEW")
        private val detectorTag = Category("CREATIVE-DETECTOR")
        private val jsonTag = Category("MAX-JSON")
    }
}
