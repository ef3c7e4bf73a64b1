/*
 * Pulls a WebView's HTML for the detector and logs it together with the ad's details. It first
 * waits for content on the detector's WebView coroutine context and falls back to
 * detector.extractFromWebView when that yields null. It then logs either an empty-HTML notice or
 * the HTML flattened onto one line. Any Exception along the way is caught and logged as a warning.
 */
package com.weldedor.android.caldedex.core.internal

import android.webkit.WebView
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

private class ExtractHtmlFromWebViewContinuation(
    private val detector: FullscreenCreativeDetector,
    private val webView: WebView
) {
    
    suspend fun extract(scope: CoroutineScope) {
        try {
            // Runs waitForHtmlContent on the value of detector.contexts.webViewContext; when the
            // block finishes, the caller continues in its own context.
            val result = withContext(detector.contexts.webViewContext.value) {
                waitForHtmlContent(detector, webView)
            }

            // A null result is logged at debug level and replaced by the extractFromWebView
            // fallback, whose result may itself be null or blank.
            val html = result ?: run {
                CaldeDexLogger.debug(tag = FullscreenCreativeDetector.detectorTag, lazyMessage = { detector.nullResultMessage() })
                detector.extractFromWebView(webView)
            }
            
            if (html.isNullOrBlank()) {
                CaldeDexLogger.info(tag = FullscreenCreativeDetector.detectorTag, lazyMessage = { detector.emptyHtmlMessage() })
            } else {
                // Strips line feeds and carriage returns so the whole document logs as one line,
                // e.g. "<p>\r\nhi</p>" becomes "<p>hi</p>".
                val cleanHtml = html.toString().replace("\n", "").replace("\r", "")
                CaldeDexLogger.info(tag = FullscreenCreativeDetector.webViewTag, lazyMessage = { detector.resultMessage(cleanHtml) })
            }
        } catch (e: Exception) {
            CaldeDexLogger.warning(tag = FullscreenCreativeDetector.detectorTag, lazyMessage = { detector.failureMessage(e) })
        }
    }
    
    private fun FullscreenCreativeDetector.nullResultMessage(): String =
        buildDetectorMessage("evaluateJavascript returned null, falling back to reflection")

    private fun FullscreenCreativeDetector.failureMessage(e: Exception): String =
        buildDetectorMessage(ExceptionMessageFormatter.format(e, StringBuilder("Failed to extract HTML: ")))

    /**
     * Builds a pipe-separated record from adInfo, e.g.
     * "type:X|med:Y|adnetwork:Z|ecpm:E|iid:I|html:...", with the html last; unlike the other
     * messages it does not go through buildDetectorMessage.
     */
    private fun FullscreenCreativeDetector.resultMessage(html: String): String {
        return buildString {
            append("type:")
            append(adInfo.adType.value)
            append("|med:")
            append(adInfo.medium)
            append("|adnetwork:")
            append(adInfo.adNetwork)
            append("|ecpm:")
            append(adInfo.ecpm)
            append("|iid:")
            append(adInfo.instanceId)
            append("|html:")
            append(html)
        }
    }

    private fun FullscreenCreativeDetector.emptyHtmlMessage(): String =
        buildDetectorMessage("HTML is empty")
}
