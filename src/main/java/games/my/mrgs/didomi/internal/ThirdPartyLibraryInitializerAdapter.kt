/*
 * Bridges Didomi SDK events to an MRGSDidomiListener by acting as both a Didomi event listener and
 * a wrapper around the given listener. Ready and consent-changed events both funnel into
 * onReceiveConsentStatus, which forwards to the wrapped listener on a background thread, while
 * skip notices are forwarded on the UI thread.
 */
package games.my.mrgs.didomi.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.didomi.MRGSDidomi
import games.my.mrgs.didomi.MRGSDidomiListener
import games.my.mrgs.internal.utils.ThreadUtils
import games.my.mrgs.utils.MRGSThreadUtil

import io.didomi.sdk.Didomi
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.ReadyEvent

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class ThirdPartyLibraryInitializerAdapter(private val didomi: Didomi, private val listener: MRGSDidomiListener) : EventListener(), MRGSDidomiListener {

    override fun ready(event: ReadyEvent) {
        // When consent is still required and the agreement has not been accepted, the ready event
        // reports nothing; consentChanged reports the status whenever it fires.
        if (didomi.isConsentRequired && !didomi.hasAcceptedAgreement()) {
            return
        }

        onReceiveConsentStatus()
    }

    override fun consentChanged(event: ConsentChangedEvent) {
        onReceiveConsentStatus()
    }

    override fun onReceiveConsentStatus() {
        MRGSThreadUtil.invokeInBackground {
            listener.onReceiveConsentStatus()
        }
    }

    override fun onInitializationSkipped(reason: MRGSDidomi.InitializationSkipReason) {
        ThreadUtils.runOnUiThread {
            listener.onInitializationSkipped(reason)
        }
    }
}
