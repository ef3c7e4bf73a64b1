/*
 * Shows the Didomi consent notice inside its own activity and finishes that activity once the
 * notice is hidden.
 */
package games.my.mrgs.didomi.internal.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import io.didomi.sdk.Didomi
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.HideNoticeEvent
import io.didomi.sdk.events.ShowNoticeEvent

internal class ProxyNoticeActivity : BaseProxyActivity() {
    override var didomiListener: EventListener? = object : EventListener() {
        override fun showNotice(event: ShowNoticeEvent) {
            super.showNotice(event)
        }

        override fun hideNotice(event: HideNoticeEvent) {
            // A hide event alone does not close the activity; it closes only when the SDK reports
            // the notice as no longer visible.
            if (!Didomi.getInstance().isNoticeVisible) {
                closeActivity()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after the base class has registered the listener, so hide events raised by the
        // notice reach it.
        Didomi.getInstance().setupUI(this)
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ProxyNoticeActivity::class.java))
        }
    }
}
