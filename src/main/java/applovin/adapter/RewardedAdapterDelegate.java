/*
 * Presents a rewarded ad held by a RewardedLoaderWrapper, taken from RewardedParams, as a core
 * RewardedAdapter. Reward and show listeners, readiness, destroy and show all forward to the
 * wrapper's adapter. onLoad never starts a load. It reports success if the wrapped ad is already
 * ready, using the last recorded creative and network when present, and otherwise reports an
 * Unexpected failure.
 */
package applovin.adapter;

import android.app.Activity;

import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.caldedex.core.domain.rewarded.RewardListener;

public final class RewardedAdapterDelegate extends com.drabenex.caldedex.core.domain.rewarded.RewardedAdapter {
    public final RewardedLoaderWrapper bridge;

    public RewardedAdapterDelegate(RewardedParams params) {
        bridge = params.rewarded;
    }

    @Override
    public RewardListener getRewardListener() {
        return bridge.adapter.rewardListener;
    }

    @Override
    public AdapterShowListener getShowListener() {
        return bridge.adapter.showListener;
    }

    @Override
    public boolean isReady() {
        return bridge.adapter.isReady();
    }

    @Override
    public void onDestroy() {
        bridge.adapter.destroy();
    }

    @Override
    public void onLoad() {
        // Readiness is checked at call time; with no load listener set, neither outcome is
        // reported.
        if (bridge.adapter.isReady()) {
            var loadableListener = getLoadListener();
            if (loadableListener != null) {
                AdapterLoadInfo loadInfo;
                var lastLoad = bridge.lastLoadInfo;
                if (lastLoad != null) {
                    // Extras are always empty here, unlike the reported_ecpm extra that
                    // ExpirableRewardedAdapter attaches.
                    loadInfo = new AdapterLoadInfo(lastLoad.creativeId, lastLoad.networkName, java.util.Collections.emptyMap());
                } else {
                    // No load recorded yet, so both creative id and network name are reported as
                    // null.
                    loadInfo = new AdapterLoadInfo(null, null, java.util.Collections.emptyMap());
                }

                loadableListener.onLoaded(loadInfo);
            }
        } else {
            var loadableListener = getLoadListener();
            if (loadableListener != null) {
                loadableListener.onFailedToLoad(AdapterLoadError.Unexpected.INSTANCE);
            }
        }
    }

    @Override
    public void onShowed(Activity activity) {
        // Always shows without a placement name.
        bridge.adapter.showAdInternal(activity, null);
    }

    @Override
    public void setRewardListener(RewardListener rewardListener) {
        bridge.adapter.rewardListener = rewardListener;
    }

    @Override
    public void setShowListener(AdapterShowListener adapterShowListener) {
        bridge.adapter.showListener = adapterShowListener;
    }
}
