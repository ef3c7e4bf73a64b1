package com.drabenex.android.caldedex.unityproxy.appopen

import com.drabenex.android.caldedex.unityproxy.interstitial.UnityInterstitialListener

/** The game's listener of a classic AppOpen placement (the interstitial's events); Unity hands in its C# implementation. */
interface UnityAppOpenListener : UnityInterstitialListener
