/*
 * Forwards consent-form calls from Unity to CaldeDexAds.CMPProvider without keeping any state, and
 * the show call adapts the provider's completion lambda to the Unity callback interface.
 */
package com.drabenex.android.caldedex.unityproxy.cmp

import android.app.Activity
import android.content.Context
import com.weldedor.android.caldedex.core.api.CaldeDexAds

object CMPProviderProxy {

    @JvmStatic
    fun isPrivacyFormAvailable(context: Context): Boolean {
        return CaldeDexAds.CMPProvider.isPrivacyFormAvailable(context)
    }

    @JvmStatic
    fun reset(activity: Activity) {
        CaldeDexAds.CMPProvider.reset(activity)
    }

    /**
     * If an error is found on showing privacy form error.reason is given to unity
     */
    @JvmStatic
    fun showPrivacyForm(
        activity: Activity,
        callback: UnityShowPrivacyFormCallback
    ) {
        CaldeDexAds.CMPProvider.showPrivacyForm(activity) { e ->
            callback.onComplete(e?.reason)
        }
    }
}
