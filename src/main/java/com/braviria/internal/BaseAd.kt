package com.braviria.internal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import com.braviria.Braviria
import com.braviria.ads.AdRequest
import com.braviria.ads.AptError
import com.braviria.ads.RewardedAd
import com.braviria.ads.RewardedAdShowListener
import com.braviria.internal.ads.ui.BraviriaActivity
import kotlinx.coroutines.launch
import org.json.JSONObject

/** What happens to an ad, as its format's listener adapter hands it to the app's listener. */
internal interface AdEventListener {
    fun onAdLoaded()
    fun onAdDisplayed()
    fun onAdDisplayFailed(error: AptError)
    fun onAdShowSucceeded()
    fun onAdStarted()
    fun onAdClicked()
    fun onAdHidden()
    fun onAdEnded()
    fun onAdLeftApplication()
}

/** The end of an ad's load: null when it loaded, else the error. */
fun interface AdLoadCallback {
    fun onResult(error: AptError?)
}

/**
 * A full-screen ad of one [AdType]: loaded from the ad server through [AdUseCase], shown in [BraviriaActivity] by
 * [WebViewFragment], whose results (by code) go to the format's listener adapter, [actualListener].
 */
abstract class BaseAd {
    @JvmField
    internal var actualListener: AdEventListener? = null

    abstract val adType: AdType

    @Volatile
    internal var loadedAd: JSONObject? = null
        private set

    /** The ad being shown, kept in the ad cache until its showing ends. */
    internal var shownAdId: String? = null

    /** Where the ad's activity or view sends its results. */
    internal val resultReceiver: ResultReceiver = ShowResultReceiver(this)

    fun load(request: AdRequest, callback: AdLoadCallback) {
        val sdk = Braviria.instance as BraviriaSdk
        if (!sdk.isInitialized()) {
            callback.onResult(NotInitializedException())
            return
        }
        sdk.launch {
            val error = try {
                loadedAd = sdk.adUseCase.load(adType, request).also { sdk.getDi().adsCache.saveAd(it.getString("id"), it) }
                actualListener?.onAdLoaded()
                null
            } catch (e: Exception) {
                Logger.ADS.error(e) { "Couldn't load $adType ad" }
                e as? AptError ?: WrappedException(e.message, e)
            }
            HashUtils.post { callback.onResult(error) }
        }
    }

    fun show(activity: Activity) {
        val ad = consume() ?: return
        shownAdId = ad.getString("id").also { (Braviria.instance as BraviriaSdk).getDi().adsCache.markStarted(it) }
        val data = Bundle().apply {
            putParcelable("callback", resultReceiver)
            putString("html", ad.getString("html"))
            putString("id", ad.optString("id"))
            putBoolean("with_omid", ad.optBoolean("omid"))
        }
        val extras = Bundle().apply {
            putString("fragment", WebViewFragment::class.java.name)
            putBundle("data", data)
        }
        activity.startActivity(Intent(activity, BraviriaActivity::class.java).putExtra("extras", extras))
    }

    /** The loaded ad, taken to be shown once; without one the show fails. */
    internal fun consume(): JSONObject? {
        val ad = loadedAd
        if (ad == null) actualListener?.onAdDisplayFailed(WrappedException("The ad is not loaded", IllegalStateException()))
        loadedAd = null
        return ad
    }

    /** Forgets the loaded ad and the listener. */
    open fun release() {
        loadedAd = null
        actualListener = null
    }

    /** The shown ad's results, by the codes that [WebViewFragment] and [BraviriaActivity] send. */
    internal fun onShowResult(code: Int, data: Bundle?) {
        if (code == 2 || code == 3) {
            shownAdId?.let { removeAd((Braviria.instance as BraviriaSdk).getDi().adsCache, it) }
        }
        val listener = actualListener ?: return
        when (code) {
            0 -> listener.onAdDisplayed().also { listener.onAdShowSucceeded() }
            1 -> listener.onAdClicked()
            2 -> listener.onAdHidden()
            3 -> listener.onAdDisplayFailed(
                data?.getSerializable("error") as? AptError ?: WrappedException("Couldn't show the ad", IllegalStateException())
            )
            4 -> listener.onAdStarted()
            5 -> listener.onAdEnded()
            6 -> listener.onAdLeftApplication()
        }
    }
}

private class ShowResultReceiver(private val ad: BaseAd) : ResultReceiver(Handler(Looper.getMainLooper())) {
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) = ad.onShowResult(resultCode, resultData)
}

/** The rewarded ad's events to the app's listener; watching the ad to its end earns the reward. */
internal class RewardedAdListenerAdapter(
    private val ad: RewardedAd,
    private val listener: RewardedAdShowListener,
) : AdEventListener {
    override fun onAdLoaded() {}
    override fun onAdDisplayed() = HashUtils.post { listener.onAdDisplayed(ad) }
    override fun onAdDisplayFailed(error: AptError) = HashUtils.post { listener.onAdDisplayFailed(ad, error) }
    override fun onAdShowSucceeded() {}
    override fun onAdStarted() {}
    override fun onAdClicked() = HashUtils.post { listener.onAdClicked(ad) }
    override fun onAdHidden() = HashUtils.post { listener.onAdHidden(ad) }
    override fun onAdEnded() = HashUtils.post { listener.onUserRewarded(ad) }
    override fun onAdLeftApplication() {}
}
