/*
 * Declares the events a classic interstitial reports to the game, from prebidding through load,
 * show and dismissal; the banner, rewarded and app-open listeners extend it, so adding a method
 * here obliges all four implementations.
 */
package com.drabenex.android.caldedex.unityproxy.interstitial

import com.drabenex.android.caldedex.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.caldedex.unityproxy.dto.LoadErrorDto
import com.drabenex.android.caldedex.unityproxy.dto.LoadResultDto
import com.drabenex.android.caldedex.unityproxy.dto.PrebidResultDto
import com.drabenex.android.caldedex.unityproxy.dto.ShowErrorDto

/** The game's listener of a classic Interstitial placement; Unity hands in its C# implementation (AndroidJavaProxy). */
interface UnityInterstitialListener {
    fun onPrebiddingFinished(results: Array<PrebidResultDto>)
    fun onLoaded(loadResult: LoadResultDto, extras: Map<String, Any>)
    /**
     * The load result may be null, so an implementation must handle a failure that comes without
     * one.
     */
    fun onFailedToLoad(loadError: LoadErrorDto, loadResult: LoadResultDto?)
    fun onFailedToShow(showError: ShowErrorDto)
    fun onShowed()
    fun onClicked()
    fun onDismissed()
    fun onImpression(impressionData: ImpressionDataDto)
}
