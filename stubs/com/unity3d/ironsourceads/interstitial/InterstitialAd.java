// Stand-in for a loaded ironSource Ads bidding interstitial (com.unity3d.ironsourceads.interstitial): ready until
// shown once; a show tells its listener shown, then dismissed.
package com.unity3d.ironsourceads.interstitial;

import android.app.Activity;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.IronSourceAds;
import com.unity3d.ironsourceads.LoadedAd;

public final class InterstitialAd extends LoadedAd {
    private volatile InterstitialAdListener listener;

    InterstitialAd(String instanceId) {
        super(instanceId);
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        IronSourceAds.post(() -> {
            InterstitialAdListener heard = listener;
            if (heard == null) return;
            IronSourceError error = takeForShow();
            if (error != null) {
                heard.onInterstitialAdFailedToShow(this, error);
                return;
            }
            heard.onInterstitialAdShown(this);
            // Dismissed follows shown at once here; the SDK sends it only when the user closes the
            // ad.
            heard.onInterstitialAdDismissed(this);
        });
    }
}
