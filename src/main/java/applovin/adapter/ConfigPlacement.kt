/*
 * Watches for the AppLovin fullscreen ad activity, finds the ad's WebView in its view tree, reads
 * the ad's HTML (and optionally its full response JSON) through reflection, and sorts its control
 * button into a q value. start registers activity lifecycle callbacks once. On resume of that
 * activity they call injectIntoActivity, which runs findWebView, extractAdInfo and classifyHtml,
 * then writes the result to CreativeTypeHolder and passes it to the caller's callback. All state
 * lives in companion variables shared by every caller: started gates injection, while mainHandler
 * and pendingInjection hold one retry task. Destroying the activity calls reset, which clears
 * everything and unregisters the callbacks, so start must run again before the next ad is
 * detected.
 */
package applovin.adapter

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.applovin.impl.sdk.ad.AppLovinAdImpl
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.mediation.applovin.internal.q
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * All logic and state sit in the companion object, so every use shares one detector; instances add
 * nothing.
 */
abstract class ConfigPlacement {
    companion object {
        /**
         * Separate categories let raw HTML and JSON dumps be filtered apart from the
         * classification messages, which are logged under the caller's tag.
         */
        val htmlCategory = Category("MAX-HTML")
        val jsonCategory = Category("MAX-JSON")

        /**
         * Set by start and cleared by reset; injectIntoActivity does nothing while it is false,
         * and start returns early while it is true, so only one set of callbacks is registered at
         * a time.
         */
        var started = false
        var mainHandler: Handler? = null
        /**
         * Holds the HtmlClassifierTask last posted to mainHandler; each new post first removes
         * this one, so at most one task waits at a time.
         */
        var pendingInjection: HtmlClassifierTask? = null
        var decorViewRef: WeakReference<Any>? = null
        var activityRef: WeakReference<Activity>? = null
        @JvmField var activityCallbacks: Application.ActivityLifecycleCallbacks? = null
        var application: Application? = null
        /**
         * Holds the identity hash of the last fullscreen activity handled, used to skip a repeated
         * resume of the same instance when AdFlags.loggingEnabled is set.
         */
        var lastActivityId: Int? = null
        /**
         * Copied from start's enableLogging; when true, the whole HTML is also logged under
         * htmlCategory.
         */
        var verboseLogging: Boolean = false

        /**
         * Either field may be null; extractAdInfo returns both as null whenever a lookup fails or
         * throws.
         */
        class MaxAdInfo(val html: String?, val json: String?) {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is MaxAdInfo) return false
                if (html != other.html) return false
                if (json != other.json) return false
                return true
            }

            override fun hashCode(): Int {
                // A null field hashes as 0, so MaxAdInfo(null, null) hashes to 0, which stays
                // consistent with equals treating two nulls as equal.
                var result = html?.hashCode() ?: 0
                result = 31 * result + (json?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "MaxAdInfo(html=$html, json=$json)"
            }
        }

        /**
         * Undoes start so that a later start registers fresh callbacks; verboseLogging is left as
         * it is.
         */
        @JvmStatic fun reset() {
            started = false
            // The posted task is removed before the handler is dropped, so it cannot run after
            // reset.
            pendingInjection?.let { task ->
                mainHandler?.removeCallbacks(task)
            }
            pendingInjection = null
            mainHandler = null
            decorViewRef = null
            activityRef = null
            lastActivityId = null
            // Unregistering may throw; the error is ignored so that the remaining fields are still
            // cleared.
            activityCallbacks?.let { callbacks ->
                try {
                    application?.unregisterActivityLifecycleCallbacks(callbacks)
                } catch (_: Throwable) {
                }
            }
            activityCallbacks = null
            application = null
        }

        /**
         * Any exception, including reflection access errors, ends in MaxAdInfo(null, null) rather
         * than reaching the caller.
         */
        fun extractAdInfo(wrapper: WebView): MaxAdInfo {
            return try {
                val wrapperClass = wrapper.javaClass
                // Any class name containing "applovin" in any case passes, which includes the
                // exact name tested first.
                if (wrapperClass.name == "com.applovin.impl.adview.b" ||
                    wrapperClass.name.contains("applovin", ignoreCase = true)) {
                    // The ad object sits in field "e" of the AppLovin view or one of its superclasses
                    val eField = generateSequence<Class<*>>(wrapperClass) { it.superclass }
                        .mapNotNull { cls ->
                            try {
                                cls.getDeclaredField("e")
                            } catch (_: NoSuchFieldException) {
                                null
                            }
                        }
                        .firstOrNull()
                    if (eField != null) {
                        eField.isAccessible = true
                        val view = eField.get(wrapper)
                        if (view != null) {
                            // The JSON is read only when AdFlags.retryEnabled is set and the
                            // object is an AppLovinAdImpl; the safe cast gives null otherwise.
                            val fullResponseJson: String? =
                                if (AdFlags.retryEnabled) {
                                    val impl = view as? AppLovinAdImpl
                                    impl?.originalFullResponse?.toString()
                                } else {
                                    null
                                }

                            // Prefer field "n"; otherwise take the first String field that looks like HTML
                            val html: String? = run {
                                // getDeclaredField sees only fields declared on that exact class,
                                // so the loop climbs superclasses until some class declares "n",
                                // or ends with null.
                                val nField = run {
                                    var klazz: Class<*>? = view.javaClass
                                    var found: Field? = null
                                    while (klazz != null) {
                                        try {
                                            found = klazz.getDeclaredField("n")
                                            break
                                        } catch (_: NoSuchFieldException) {
                                            klazz = klazz.superclass
                                        }
                                    }
                                    found
                                }
                                val fragment = if (nField != null) {
                                    nField.isAccessible = true
                                    nField.get(view) as? String
                                } else {
                                    null
                                }
                                // An empty string counts as missing, so the fallback scan still
                                // runs.
                                if (!fragment.isNullOrEmpty()) {
                                    fragment
                                } else {
                                    // The scan covers only fields declared on the runtime class
                                    // itself and returns the first String whose lowercase form
                                    // contains one of the four tags; for example, "<BUTTON id=x>"
                                    // matches after lowercasing. getDeclaredFields returns fields
                                    // in no fixed order, so with two matching fields either may be
                                    // chosen.
                                    view.javaClass.declaredFields
                                        .asSequence()
                                        .mapNotNull { field ->
                                            if (field.type == String::class.java) {
                                                field.isAccessible = true
                                                val str = field.get(view) as? String
                                                if (str != null) {
                                                    val lower = str.lowercase()
                                                    if (lower.contains("<html") ||
                                                        lower.contains("<body") ||
                                                        lower.contains("<a ") ||
                                                        lower.contains("<button")
                                                    ) {
                                                        str
                                                    } else {
                                                        null
                                                    }
                                                } else {
                                                    null
                                                }
                                            } else {
                                                null
                                            }
                                        }
                                        .firstOrNull()
                                }
                            }
                            MaxAdInfo(html, fullResponseJson)
                        } else {
                            MaxAdInfo(null, null)
                        }
                    } else {
                        MaxAdInfo(null, null)
                    }
                } else {
                    MaxAdInfo(null, null)
                }
            } catch (_: Throwable) {
                MaxAdInfo(null, null)
            }
        }

        /**
         * Searches depth-first and returns the root itself if it is a WebView. Inside a ViewGroup
         * it returns the first child result whose class name contains "applovin", otherwise the
         * first WebView found in child order, or null when there is none.
         */
        fun findWebView(view: View): WebView? {
            if (view is WebView) {
                val className = view.javaClass.name
                if (className == "com.applovin.impl.adview.b" || className.contains("applovin", ignoreCase = true)) {
                    return view
                }
                return view
            }
            if (view is ViewGroup) {
                // Only the earliest non-AppLovin match is kept, so an AppLovin WebView under a
                // later child still wins; for children [A holding a plain WebView, B holding an
                // AppLovin one], B's WebView is returned.
                var fallbackWebView: WebView? = null
                for (i in 0 until view.childCount) {
                    val child = view.getChildAt(i)
                    val result = findWebView(child)
                    if (result != null) {
                        val resultClass = result.javaClass.name
                        if (resultClass == "com.applovin.impl.adview.b" ||
                            resultClass.contains("applovin", ignoreCase = true)
                        ) {
                            return result
                        }
                        if (fallbackWebView == null) {
                            fallbackWebView = result
                        }
                    }
                }
                return fallbackWebView
            }
            return null
        }

        /**
         * Yields q.UNKNOWN whenever no "controlbutton" key is present, since all four signals then
         * stay false.
         */
        fun classifyHtml(html: String, logTag: Category, logLabel: String): q {
            val lower = html.lowercase()
            val buttonSignalIdx = lower.indexOf("\"controlbutton\"")
            var style = false
            var textIsNext = false
            var textIsGooglePlay = false
            var actionsHasRedirect = false
            if (buttonSignalIdx >= 0) {
                // Only the text near the control button definition is inspected
                val window = lower.substring(buttonSignalIdx, (buttonSignalIdx + 2500).coerceAtMost(lower.length))
                style = "\"style\":\"twoarrows\"" in window
                // Up to 200 characters may lie between "textdefinition" and the "text" key, and
                // only whitespace may surround the value; since the input is lowercased, "Next"
                // matches, but "next page" does not, because the closing quote must follow.
                textIsNext = Regex(
                    """"textdefinition"[\s\S]{0,200}?"text"\s*:\s*"\s*next\s*"""",
                    setOf(RegexOption.DOT_MATCHES_ALL)
                ).containsMatchIn(window)
                textIsGooglePlay = Regex(
                    """"textdefinition"[\s\S]{0,200}?"text"\s*:\s*"\s*google play\s*"""",
                    setOf(RegexOption.DOT_MATCHES_ALL)
                ).containsMatchIn(window)
                // Each capture stops lazily at the first "]" after its "actions" key, and every
                // captured array in the window is joined with commas.
                val actionsMatch = Regex("\"actions\"\\s*:\\s*\\[(.*?)\\]", setOf(RegexOption.DOT_MATCHES_ALL)).findAll(window)
                val actionsCombined = actionsMatch.joinToString(",") { match ->
                    match.groupValues[1].lowercase()
                }
                // This is a plain substring test, so any action text containing "redirect" counts.
                actionsHasRedirect = actionsCombined.contains("redirect")
            }

            CaldeDexLogger.debug(logTag) { "$logLabel - classifyHtml signals: twoArrows=$style, textIsNext=$textIsNext, textIsGooglePlay=$textIsGooglePlay, actionsHasRedirect=$actionsHasRedirect" }

            // NEXT requires no redirect and CTA requires one, so twoarrows with "next" text plus a
            // redirect falls through to UNKNOWN.
            return when {
                style && textIsNext && !actionsHasRedirect -> q.NEXT
                style && textIsGooglePlay && actionsHasRedirect -> q.CTA
                else -> q.UNKNOWN
            }
        }

        /**
         * Does nothing until start has run. If the HTML is null or empty, neither
         * CreativeTypeHolder nor the callback is touched.
         */
        fun injectIntoActivity(
            activity: Activity,
            logTag: Category,
            logLabel: String,
            onCreativeTypeResolved: (q) -> Unit
        ) {
            if (!started) {
                CaldeDexLogger.debug(logTag) { "$logLabel - injectIntoActivity: !active" }
                return
            }
            val root = activity.window?.decorView
            if (root == null) {
                CaldeDexLogger.debug(logTag) { "$logLabel - injectIntoActivity: root == null" }
                return
            }
            val foundWebView = findWebView(root)
            // The view tree may not hold the WebView yet on resume, so a task with no WebView is
            // posted to the main thread, replacing any task still pending.
            if (foundWebView == null) {
                CaldeDexLogger.debug(logTag) { "$logLabel - WebView not found yet; will retry" }
                val task = HtmlClassifierTask(null, logTag, logLabel, onCreativeTypeResolved)
                pendingInjection?.let { existing ->
                    mainHandler?.removeCallbacks(existing)
                }
                pendingInjection = task
                mainHandler?.post(task)
                return
            }
            try {
                val info = extractAdInfo(foundWebView)
                // The JSON is logged whenever it is present, whatever verboseLogging says.
                if (info.json != null) {
                    CaldeDexLogger.debug(jsonCategory) { info.json }
                }
                
                val htmlValue = info.html
                if (!htmlValue.isNullOrEmpty()) {
                    val classified = classifyHtml(htmlValue, logTag, logLabel)
                    CaldeDexLogger.debug(logTag) { "$logLabel - Fallback HTML length=${htmlValue.length} classified=$classified" }
                    if (verboseLogging) {
                        CaldeDexLogger.debug(htmlCategory) { info.html }
                    }
                    CreativeTypeHolder.creativeType = classified
                    onCreativeTypeResolved(classified)
                }
            } catch (e: Throwable) {
                CaldeDexLogger.error(logTag) { "$logLabel - Failed to inject: ${e.message}" }
                CreativeTypeHolder.creativeType = q.ERROR
                onCreativeTypeResolved(q.ERROR)
            }
            // When this flag is set, a task carrying the found WebView is also posted, replacing
            // any pending one, even after a result has already been reported.
            if (AdFlags.weakRefDisabled) {
                val task = HtmlClassifierTask(foundWebView, logTag, logLabel, onCreativeTypeResolved)
                pendingInjection?.let { existing ->
                    mainHandler?.removeCallbacks(existing)
                }
                pendingInjection = task
                mainHandler?.post(task)
            }
        }

        /**
         * A second call returns at once while started is true, so its arguments, including
         * enableLogging, are ignored until reset runs.
         */
        @JvmStatic @JvmName("start") fun start(
            application: Application,
            logTag: Category,
            logLabel: String,
            enableLogging: Boolean,
            onCreativeTypeResolved: (q) -> Unit
        ) {
            if (started) return
            started = true
            // The qualifier is needed because the parameter has the same name as the companion
            // property.
            Companion.application = application
            mainHandler = Handler(Looper.getMainLooper())
            verboseLogging = enableLogging

            val callbacks =
                object : Application.ActivityLifecycleCallbacks {
                    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

                    override fun onActivityStarted(activity: Activity) {}

                    override fun onActivityResumed(activity: Activity) {
                        val activityClassName = activity.javaClass.name
                        if (activityClassName == "com.applovin.adview.AppLovinFullscreenActivity") {
                            // Repeat suppression applies only when AdFlags.loggingEnabled is set;
                            // otherwise every resume of the activity, such as a return from the
                            // background, runs injection again.
                            if (AdFlags.loggingEnabled) {
                                val currentId = System.identityHashCode(activity)
                                if (lastActivityId == currentId) {
                                    CaldeDexLogger.debug(logTag) { "$logLabel - AppLovinFullscreenActivity already injected, skipping" }
                                    return
                                }
                                lastActivityId = currentId
                            }
                            activityRef = WeakReference(activity)
                            CaldeDexLogger.debug(logTag) { "$logLabel - AppLovinFullscreenActivity resumed, trying to inject" }
                            injectIntoActivity(activity, logTag, logLabel, onCreativeTypeResolved)
                        }
                    }

                    override fun onActivityPaused(activity: Activity) {}

                    override fun onActivityStopped(activity: Activity) {}

                    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

                    // reset sets started to false and unregisters these callbacks, so later ads go
                    // undetected until start is called again.
                    override fun onActivityDestroyed(activity: Activity) {
                        val activityClassName = activity.javaClass.name
                        if (activityClassName == "com.applovin.adview.AppLovinFullscreenActivity") {
                            CaldeDexLogger.debug(logTag) { "$logLabel - AppLovinFullscreenActivity destroyed, stopping detector" }
                            reset()
                        }
                    }
                }
            application.registerActivityLifecycleCallbacks(callbacks)
            // Stored so that reset can unregister exactly this object.
            activityCallbacks = callbacks
        }
    }
}
