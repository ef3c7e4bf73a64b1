package melvelix

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError

/**
 * Registry that manages LevelPlay ad instances by ad key.
 */
internal object MelveLixAdRegistry {

    /**
     * A controller is created on the first acquire for a key and is never removed, so later owners
     * reuse the same LevelPlay ad object.
     */
    private val interstitialAds = HashMap<MelveLixAdKey, InterstitialAdController>()
    private val rewardedAds = HashMap<MelveLixAdKey, RewardedAdWrapper>()

    /**
     * Acquires an interstitial ad controller for the given ad key.
     * If another owner currently holds it, returns an error.
     */
    @Synchronized
    fun acquireInterstitial(key: MelveLixAdKey, owner: AdEventListener): Either<AdapterLoadError, InterstitialAdController> {
        val controller = interstitialAds.getOrPut(key) { InterstitialAdController(key) }
        val currentOwner = controller.owner

        // Owners are compared by identity. The current owner acquiring again succeeds, but any
        // other owner gets "ad_unit_busy" until a release.
        return if (currentOwner != null && currentOwner !== owner) {
            error(
                AdapterLoadError.RequestFailed(
                    adapterCode = 100302,
                    errorName = "ad_unit_busy",
                    reason = "LevelPlay interstitial ad unit ${key.adUnitId} is currently held by another adapter",
                )
            )
        } else {
            controller.owner = owner
            success(controller)
        }
    }

    /**
     * Acquires a rewarded ad wrapper for the given ad key.
     * If another owner currently holds it, returns an error.
     */
    @Synchronized
    fun acquireRewarded(key: MelveLixAdKey, owner: AdAcquirerCallback): Either<AdapterLoadError, RewardedAdWrapper> {
        val controller = rewardedAds.getOrPut(key) { RewardedAdWrapper(key) }
        val currentOwner = controller.callback

        // Same rule as for interstitials: only a free unit or the same callback instance succeeds.
        return if (currentOwner != null && currentOwner !== owner) {
            error(
                AdapterLoadError.RequestFailed(
                    adapterCode = 100302,
                    errorName = "ad_unit_busy",
                    reason = "LevelPlay rewarded ad unit ${key.adUnitId} is currently held by another adapter",
                )
            )
        } else {
            controller.callback = owner
            success(controller)
        }
    }

    /**
     * Releases the interstitial ad controller if it is held by the given owner.
     */
    @Synchronized
    fun releaseInterstitial(key: MelveLixAdKey, owner: AdEventListener) {
        // A release from anyone but the current owner is ignored, so a stale adapter cannot free a
        // unit that another adapter now holds.
        interstitialAds[key]?.let { controller ->
            if (controller.owner === owner) {
                controller.owner = null
            }
        }
    }

    /**
     * Releases the rewarded ad wrapper if it is held by the given owner.
     */
    @Synchronized
    fun releaseRewarded(key: MelveLixAdKey, owner: AdAcquirerCallback) {
        rewardedAds[key]?.let { wrapper ->
            if (wrapper.callback === owner) {
                wrapper.callback = null
            }
        }
    }
}
