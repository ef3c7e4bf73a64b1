/*
 * Adapts an InterstitialAdapter2 to the core's InterstitialAdapter contract by delegating every
 * call to it. Show listener, expiration listener, readiness, destruction and showing all live on
 * the wrapped object. This class only turns its LoadCallback into calls on the inherited load
 * listener. The two onShowed overloads differ only in whether a placement string is passed.
 */
package applovin.adapter;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.caldedex.core.domain.mediation.adapters.Expirable;
import com.drabenex.caldedex.core.domain.mediation.adapters.InterstitialAdapter;
import com.drabenex.caldedex.core.domain.mediation.adapters.ShowableFromAdSpace;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class MaxInterstitialAdapter extends InterstitialAdapter implements ShowableFromAdSpace, Expirable {

    /**
     * All show, readiness and expiration state is read from and written to this object, so
     * replacing it would lose the listeners set through this adapter.
     */
    public final InterstitialAdapter2 ad;

    @Override
    public final AdapterExpirationListener getExpirationListener() {
        // Reads the holder's field directly, while the setter goes through
        // expirationHolder.setListener.
        return this.ad.expirationHolder.listener;
    }

    @Override
    public final AdapterShowListener getShowListener() {
        return this.ad.showListener;
    }

    @Override
    public final boolean isReady() {
        return this.ad.isReady();
    }

    @Override
    public final void onDestroy() {
        this.ad.destroy();
    }

    @Override
    public final void onLoad() {
        // A new callback is passed on every onLoad. The load listener is looked up when the result
        // arrives, not when the request starts, so a listener set in between still gets it.
        this.ad.requestLoad(new InterstitialAdapter2.LoadCallback() {
            @Override
            public final void onFailed(AdapterLoadError.RequestFailed error) {
                LoadableListener loadListener = getLoadListener();
                if (loadListener != null) {
                    loadListener.onFailedToLoad(error);
                }
            }

            @Override
            public final void onLoaded(MaxAd maxAd) {
                LoadableListener loadListener = getLoadListener();
                if (loadListener != null) {
                    String creativeId = maxAd.getCreativeId();
                    String networkName = maxAd.getNetworkName();
                    Map<String, ? extends Object> mapOf = MapsKt.mapOf(kotlin.TuplesKt.to("reported_ecpm", Float.valueOf(MaxAdMapper.calculateEcpm(maxAd))));
                    loadListener.onLoaded(new AdapterLoadInfo(creativeId, networkName, mapOf));
                }
            }
        });
    }

    public MaxInterstitialAdapter(InterstitialAdapter2 ad) {
        this.ad = ad;
    }

    @Override
    public final void onShowed(Activity activity) {
        // Shows without a placement by passing null as the placement string.
        this.ad.showWith(activity, null);
    }

    @Override
    public final void setExpirationListener(AdapterExpirationListener adapterExpirationListener) {
        this.ad.expirationHolder.setListener(adapterExpirationListener);
    }

    @Override
    public final void setShowListener(AdapterShowListener adapterShowListener) {
        this.ad.showListener = adapterShowListener;
    }

    @Override
    public final void onShowed(Activity activity, String str) {
        // Forwards the placement string as given to the wrapped ad's show call.
        this.ad.showWith(activity, str);
    }
}
