/*
 * Polls on ConfigPlacement's main handler every 1500 ms while ConfigPlacement.started is true,
 * finding an ad WebView, reading its HTML and classifying it with ConfigPlacement.classifyHtml.
 * The WebView comes first from ConfigPlacement's cached weak reference, then the constructor's
 * view, then a search of the current activity's decor view, and a hit from the search is cached
 * for later runs. A result is stored in CreativeTypeHolder and passed to callback only when it is
 * not UNKNOWN and differs from the last one reported.
 */
package applovin.adapter

import android.webkit.WebView
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.mediation.applovin.internal.q
import java.lang.ref.WeakReference

class HtmlClassifierTask(
    webView: WebView?,
    tag: Category,
    label: String,
    private val callback: (q) -> Unit
): Runnable {
    private val tag: Category
    private val label: String
    private val webView: WebView?
    private var classification: q? = null

    init {
        this.tag = tag
        this.label = label
        this.webView = webView
    }

    override fun run() {
        if (ConfigPlacement.started) {
            // The cached view takes priority over the constructor's webView.
            var foundWebView = ConfigPlacement.decorViewRef?.get() as WebView? ?: this.webView

            if (foundWebView == null) {
                val activity = ConfigPlacement.activityRef?.get()
                val decorView = activity?.window?.decorView
                if (decorView != null) {
                    val webViewPair = ConfigPlacement.findWebView(decorView)
                    if (webViewPair != null) {
                        // Cached weakly, so later runs skip the tree search without keeping the
                        // view alive.
                        ConfigPlacement.decorViewRef = WeakReference(webViewPair)
                        CaldeDexLogger.debug(tag) { webViewFoundMessage(label, webViewPair) }
                        foundWebView = webViewPair
                    }
                }
            }

            var type: q = q.UNKNOWN

            if (foundWebView != null) {
                val adInfo = ConfigPlacement.extractAdInfo(foundWebView)
                val html = adInfo.html
                // Missing or empty HTML leaves type UNKNOWN, so nothing is reported and the next
                // poll tries again.
                if (html != null && html.length != 0) {
                    type = ConfigPlacement.classifyHtml(html, tag, label)

                    CaldeDexLogger.debug(tag) { htmlLengthMessage(label, adInfo, type) }
                } else {
                    CaldeDexLogger.debug(tag) { htmlNotReadyMessage(label) }
                }
            }

            // Report only a known type that differs from the last one reported
            if (type != q.UNKNOWN) {
                // classification starts null, so the first known type is always reported; repeats
                // of the same type are not.
                if (type != classification) {
                    classification = type
                    CreativeTypeHolder.creativeType = type
                    callback(type)
                }
            }

            // Poll again while started
            val handler = ConfigPlacement.mainHandler
            // Each run reposts itself; once started is false, or mainHandler is null, no further
            // poll is scheduled.
            handler?.postDelayed(this, 1500)
        }
    }

    private companion object {
        fun htmlLengthMessage(label: String, bundle: ConfigPlacement.Companion.MaxAdInfo, html: Any?) =
            "$label - HTML len=${bundle.html?.length} classified=$html"

        fun webViewFoundMessage(label: String, webView: WebView) =
            "$label - Found WebView class=${webView.javaClass.name} url=${webView.url}"

        fun htmlNotReadyMessage(label: String) = "$label - HTML not available yet"
    }
}
