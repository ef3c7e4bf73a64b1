/*
 * Wraps a SuspendingAdLoader taken from an InterstitialCachedAdWrapper and exposes it as an
 * InterstitialAdapter. Readiness, the show listener, showing and destroying all go to the wrapped
 * loader. The load listener is the one kept by the InterstitialAdapter base class. onLoad sends no
 * request: it turns the loader's current readiness into a single onLoaded or onFailedToLoad call.
 */
package applovin.adapter;

import android.app.Activity;

import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.caldedex.core.domain.mediation.adapters.InterstitialAdapter;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError;

public final class ApplovinInterstitialAdapter extends InterstitialAdapter {
   public final SuspendingAdLoader state;

   public ApplovinInterstitialAdapter(InterstitialCachedAdWrapper wrapper) {
      wrapper.getClass();
      this.state = wrapper.state;
   }

   @Override
   public final void onLoad() {
      // When ready, report onLoaded with the stored creative id and network name, or with nulls
      // when loadedAd is null. When not ready, report AdapterLoadError.Unexpected. No call is made
      // while no load listener is set.
      if (this.state.loader.isReady()) {
         LoadableListener loadListener = this.getLoadListener();
         if (loadListener != null) {
            LoadedAd loaded = this.state.loadedAd;
            loadListener.onLoaded(loaded != null ? new AdapterLoadInfo(loaded.creativeId, loaded.networkName, java.util.Collections.emptyMap())
                  : new AdapterLoadInfo(null, null, java.util.Collections.emptyMap()));
         }
      } else {
         LoadableListener loadListener = this.getLoadListener();
         if (loadListener != null) {
            loadListener.onFailedToLoad(AdapterLoadError.Unexpected.INSTANCE);
         }
      }
   }

   @Override
   public final boolean isReady() {
      return this.state.loader.isReady();
   }

   @Override
   public final AdapterShowListener getShowListener() {
      return this.state.loader.showListener;
   }

   @Override
   public final void setShowListener(AdapterShowListener adapterShowListener) {
      this.state.loader.showListener = adapterShowListener;
   }

   @Override
   public final void onShowed(Activity activity) {
      activity.getClass();
      // Shows without a placement, passing null as the second argument.
      this.state.loader.showWith(activity, null);
   }

   @Override
   public final void onDestroy() {
      this.state.loader.destroy();
   }
}
