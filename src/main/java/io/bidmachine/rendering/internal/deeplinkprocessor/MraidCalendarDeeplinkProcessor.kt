/*
 * Handles calendar-scheme URIs: process parses the URI into a calendar event and hands it, with
 * the callback, to the injected launcher, or logs and reports an error when parsing returns null.
 */
package io.bidmachine.rendering.internal.deeplinkprocessor

import android.content.Context
import android.net.Uri
import io.bidmachine.iab.mraid.MraidNativeFeatureUrlParser
import io.bidmachine.iab.utils.Logger2
import io.bidmachine.rendering.internal.ExternalBrowserProcessor
import io.bidmachine.util.Callback2
import io.bidmachine.util.CallbackHelper
import io.bidmachine.util.ErrorFactory

internal class MraidCalendarDeeplinkProcessor(
    private val mraidNativeFeatureUrlParser: MraidNativeFeatureUrlParser,
    private val intentLauncher: ExternalBrowserProcessor
) : DeepLinkProcessor {

    /**
     * Exact, case-sensitive match on the scheme; a URI with a null scheme gives false.
     */
    override fun canHandle(uri: Uri): Boolean = "calendar" == uri.scheme

    override fun process(context: Context, uri: Uri, callback: Callback2?) {
        val mraidCalendarEvent = mraidNativeFeatureUrlParser.parseCalendarEvent(uri)
        if (mraidCalendarEvent != null) {
            intentLauncher.launchCalendarIntent(context, mraidCalendarEvent, callback)
        } else {
            Logger2.logError(TAG, "processUrl (mraidCalendarEvent is null)")
            // With no event to launch, the caller receives this error in place of a launcher
            // result.
            CallbackHelper.notifyError(ErrorFactory.create(), callback)
        }
    }

    companion object {
        private const val TAG = "MraidCalendarDeeplinkProcessor"
    }

}
