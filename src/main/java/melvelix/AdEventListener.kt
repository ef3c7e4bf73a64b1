package melvelix

import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

/** The owner of a pooled interstitial: hears its LevelPlay callbacks, its impressions and its AdQuality blocks. */
interface AdEventListener : LevelPlayInterstitialAdListener, LevelPlayImpressionDataListener {
    fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo)
}
