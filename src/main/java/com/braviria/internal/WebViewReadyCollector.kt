/*
 * Reacts to each web client event, ignoring its value, once the WebView is ready. It schedules the
 * ad timeout if one has not started and marks the view model ready. It then sends result code 0
 * with the hardware acceleration flag, optionally starts an OMID session, and sends page ready and
 * view attach events.
 */
package com.braviria.internal

import android.os.Bundle
import kotlinx.coroutines.flow.FlowCollector

internal class WebViewReadyCollector(
    private val adView: WebViewFragment
) : FlowCollector<Pair<*, *>> {

    override suspend fun emit(value: Pair<*, *>) {
        // This method only reads timeoutStarted and never sets it.
        if (!adView.timeoutStarted.get()) {
            val timeoutMillis = adView.config.timeoutMillis()
            adView.handler.postDelayed(
                AdTimeoutRunnable(
                    adView = adView,
                    timeoutMillis = timeoutMillis
                ),
                timeoutMillis
            )
        }
        adView.viewModel.isWebViewReady = true
        adView.resultReceiver.value.send(
            0,
            Bundle().apply { putBoolean("hardware_accelerated", adView.webView.isHardwareAccelerated) }
        )
        // A session is created only when the fragment arguments request OMID. It is started only
        // if the factory returns non-null.
        if (adView.requireArguments().getBoolean("with_omid")) {
            adView.omidSession = adView.omidSessionFactory.createOmidAdSession(adView.webView)
                ?.also(OmidAdSession::startSession)
        }
        // compareAndSet sends PageReadyEvent at most once, and only while the fragment is resumed.
        // ViewAttachEvent below goes out on every emit.
        if (adView.isResumed && adView.isPageReadySent.compareAndSet(false, true)) {
            adView.viewModel.sendEvent(PageReadyEvent())
        }
        adView.viewModel.sendEvent(ViewAttachEvent())
    }
}
