package melvelix

import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

/** The owner of a pooled rewarded ad: hears its LevelPlay callbacks, its impressions and its AdQuality blocks. */
interface AdAcquirerCallback : LevelPlayRewardedAdListener, LevelPlayImpressionDataListener {
    fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo)
}
