package com.drabenex.android.caldedex.unityproxy.banner

import com.drabenex.android.caldedex.unityproxy.dto.InstanceDto
import com.drabenex.android.caldedex.unityproxy.interstitial.UnityInterstitialListener

/**
 * The game's listener of a classic Banner; Unity hands in its C# implementation (AndroidJavaProxy).
 * It hears what an interstitial's listener hears, and the network's own impression.
 */
interface UnityBannerListener : UnityInterstitialListener {
    fun onNetworkImpression(instances: Array<InstanceDto>, extras: Map<String, Any>)
}
