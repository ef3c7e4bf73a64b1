/*
 * Sends links from ad content to deep-link processors, falls back to an external browser, and
 * fires GET requests whose responses are not read. The processors are built once and share a
 * single MraidNativeFeatureUrlParser; the calendar processor also gets the browser processor.
 * routeUri asks the processor chain in list order, and the first one that can handle the URI wins.
 * openUrl and routeUrlWithIntentProcessor call a single processor directly and skip the chain.
 */
package io.bidmachine.rendering.utils

import android.content.Context
import android.net.Uri
import io.bidmachine.iab.mraid.MraidNativeFeatureUrlParser
import io.bidmachine.rendering.Rendering
import io.bidmachine.rendering.internal.ExternalBrowserProcessor
import io.bidmachine.rendering.internal.UrlRedirectResolver
import io.bidmachine.rendering.internal.deeplinkprocessor.DefaultDeepLinkProcessor
import io.bidmachine.rendering.internal.deeplinkprocessor.DeepLinkProcessor
import io.bidmachine.rendering.internal.deeplinkprocessor.IntentDeepLinkProcessor
import io.bidmachine.rendering.internal.deeplinkprocessor.MraidCalendarDeeplinkProcessor
import io.bidmachine.util.Callback2
import io.bidmachine.util.UriBuilders
import io.bidmachine.util.UrlUtils

object DeepLinkRouter {

    private val browserProcessor = ExternalBrowserProcessor()
    private val redirectProcessor: DeepLinkProcessor
    private val intentProcessor: DeepLinkProcessor

    /**
     * Kotlin runs initializers in source order. This block must stay above the processors list, or
     * that list would be built from fields that are not yet assigned.
     */
    init {
        // Both processors share one parser instance
        val featureUrlParser = MraidNativeFeatureUrlParser()
        redirectProcessor = MraidCalendarDeeplinkProcessor(
            featureUrlParser,
            browserProcessor
        )
        intentProcessor = IntentDeepLinkProcessor(
            featureUrlParser,
            UrlRedirectResolver()
        )
    }

    /**
     * List order sets priority, so each earlier entry gets the first chance to claim a URI.
     */
    private val processors: List<DeepLinkProcessor> = listOf(
        redirectProcessor,
        intentProcessor,
        DefaultDeepLinkProcessor(),
    )

    @JvmStatic
    fun openUri(context: Context, uri: Uri, callback: Callback2?) {
        browserProcessor.openUri(context, uri, callback)
    }

    @JvmStatic
    fun openUrl(context: Context, url: String, callback: Callback2?) {
        // Calls the calendar processor directly, with no canHandle check.
        redirectProcessor.processUrl(context, url, callback)
    }

    @JvmStatic
    fun routeUri(context: Context, uri: Uri, callback: Callback2?) {
        // If no processor in the list claims the URI, the loop finishes and the URI opens in the
        // external browser.
        for (processor in processors) {
            if (processor.canHandle(uri)) {
                processor.process(context, uri, callback)
                return
            }
        }
        openUri(context, uri, callback)
    }

    @JvmStatic
    fun routeUrl(context: Context, url: String, callback: Callback2?) {
        routeUri(context, UriBuilders.toUri(url), callback)
    }

    @JvmStatic
    fun routeUrlWithIntentProcessor(context: Context, url: String, callback: Callback2?) {
        intentProcessor.processUrl(context, url, callback)
    }

    @JvmStatic
    fun sendGetRequest(url: String?) {
        val normalizedUrl = UrlUtils.normalize(url)
        // A URL that normalizes to null or empty sends no request.
        if (normalizedUrl.isNullOrEmpty()) {
            return
        }
        // The rendering settings are read when this call is made.
        NetworkRequest.Builder(normalizedUrl, NetworkRequest.Method.Get)
            .setSettings(Rendering.getSettings())
            .send()
    }
}
