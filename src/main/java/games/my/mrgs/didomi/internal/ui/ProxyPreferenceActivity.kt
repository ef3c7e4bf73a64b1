/*
 * Shows the Didomi preferences screen in its own activity, passing along an optional view name,
 * and finishes once the screen is hidden.
 */
package games.my.mrgs.didomi.internal.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import io.didomi.sdk.Didomi
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.HidePreferencesEvent

internal class ProxyPreferenceActivity : BaseProxyActivity() {

    override var didomiListener: EventListener? = object : EventListener(){
        override fun hidePreferences(event: HidePreferencesEvent) {
            // Closes only if the SDK reports the preferences as no longer visible after the hide
            // event.
            if (!Didomi.getInstance().isPreferencesVisible) {
                closeActivity()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view name travels through the intent extra set in start. It may be null and is
        // passed to showPreferences as it is.
        val view = intent.getStringExtra("view")
        Didomi.getInstance().showPreferences(this, view)
    }

    companion object {
        fun start(activity: Activity, view: String?) {
            val intent = Intent(activity, ProxyPreferenceActivity::class.java)
            intent.putExtra("view", view)
            activity.startActivity(intent)
        }
    }
}
