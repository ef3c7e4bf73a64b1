/*
 * Exposes an ApplovinRewardedAdapter through the core RewardedAdapter, ShowableFromAdSpace and
 * Expirable contracts by forwarding to the wrapped state. Listener getters and setters read and
 * write the wrapped adapter's fields, so both views share one set of reward, show and expiration
 * listeners. onLoad calls prepare with a callback that reports through this object's load listener
 * and attaches the ad's eCPM as an extra. Both show overloads go to showAdInternal, with a null
 * placement name for the one-argument form.
 */
package applovin.adapter;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.caldedex.core.domain.mediation.adapters.Expirable;
import com.drabenex.caldedex.core.domain.mediation.adapters.ShowableFromAdSpace;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.caldedex.core.domain.rewarded.RewardListener;

import kotlin.collections.MapsKt;

public final class ExpirableRewardedAdapter extends com.drabenex.caldedex.core.domain.rewarded.RewardedAdapter implements ShowableFromAdSpace, Expirable {
    /**
     * Holds every piece of ad state; this class keeps only what RewardedAdapter itself holds, such
     * as the load listener read in onLoad.
     */
    public final ApplovinRewardedAdapter state;

    public ExpirableRewardedAdapter(ApplovinRewardedAdapter adapter) {
        state = adapter;
    }

    @Override
    public AdapterExpirationListener getExpirationListener() {
        return state.expirationRelay.listener;
    }

    @Override
    public RewardListener getRewardListener() {
        return state.rewardListener;
    }

    @Override
    public AdapterShowListener getShowListener() {
        return state.showListener;
    }

    @Override
    public boolean isReady() {
        return state.isReady();
    }

    @Override
    public void onDestroy() {
        state.destroy();
    }

    @Override
    public void onLoad() {
        // The callback looks up the load listener when the result arrives, not when loading
        // starts, so a listener replaced in between gets the outcome; with no listener the outcome
        // is dropped.
        state.prepare(new ApplovinRewardedAdapter.LoadCallback() {
            @Override
            public void onLoadFailed(AdapterLoadError.RequestFailed error) {
                LoadableListener listener = getLoadListener();
                if (listener != null) {
                    listener.onFailedToLoad(error);
                }
            }

            @Override
            public void onLoaded(MaxAd ad) {
                LoadableListener listener = getLoadListener();
                if (listener != null) {
                    // The only load extra is reported_ecpm, holding calculateEcpm's float boxed
                    // into a one-entry map.
                    var extras = MapsKt.mapOf(kotlin.TuplesKt.to(
                            "reported_ecpm",
                            Float.valueOf(MaxAdMapper.calculateEcpm(ad))));
                    listener.onLoaded(new AdapterLoadInfo(ad.getCreativeId(), ad.getNetworkName(), extras));
                }
            }
        });
    }

    @Override
    public void onShowed(Activity activity) {
        state.showAdInternal(activity, null);
    }

    @Override
    public void setExpirationListener(AdapterExpirationListener expirationListener) {
        // Goes through the relay's setter rather than assigning a field, unlike the reward and
        // show listeners.
        state.expirationRelay.setListener(expirationListener);
    }

    @Override
    public void setRewardListener(RewardListener rewardListener) {
        state.rewardListener = rewardListener;
    }

    @Override
    public void setShowListener(AdapterShowListener showListener) {
        state.showListener = showListener;
    }

    @Override
    public void onShowed(Activity activity, String placementName) {
        state.showAdInternal(activity, placementName);
    }

}
