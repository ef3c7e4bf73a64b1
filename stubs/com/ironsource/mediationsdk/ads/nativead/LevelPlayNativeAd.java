// Stand-in for Unity LevelPlay's native ad. It reaches no server: its load fills (with plain assets and the revenue
// and network that com.unity3d.mediation.LevelPlay.fill set for the ad unit "native", or for its placement name) or
// fails with no fill; once its views are registered in a NativeAdLayout shown on screen it reports its impression.
package com.ironsource.mediationsdk.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.mediation.StandInAd;

/**
 * Load results arrive on the main thread, to whatever listener is set when the posted task runs;
 * after destroyAd the getters and getNativeAdViewBinder return null.
 */
public final class LevelPlayNativeAd {
    private final String placementName;
    private volatile LevelPlayNativeAdListener listener;
    private AdInfo adInfo;
    private NativeAdViewBinder binder;

    private LevelPlayNativeAd(String placementName, LevelPlayNativeAdListener listener) {
        this.placementName = placementName;
        this.listener = listener;
    }

    public void setListener(LevelPlayNativeAdListener listener) { this.listener = listener; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Object[] fill = StandInAd.fillOf(placementName != null ? placementName : "native");
            LevelPlayNativeAdListener heard = listener;
            adInfo = fill == null ? null : new AdInfo((String) fill[1], (Double) fill[0]);
            if (heard == null) return;
            if (adInfo == null) heard.onAdLoadFailed(this, new IronSourceError(StandInAd.NO_FILL, "No fill"));
            else heard.onAdLoaded(this, adInfo);
        });
    }

    public void destroyAd() {
        adInfo = null;
        binder = null;
    }

    /**
     * Title, body, call to action and icon are fixed values in this stub, unlike LevelPlay, which
     * returns the served ad's own assets.
     */
    public String getTitle() { return adInfo == null ? null : "LevelPlay stand-in ad"; }

    public String getAdvertiser() { return adInfo == null ? null : adInfo.getAdNetwork(); }

    public String getBody() { return adInfo == null ? null : "An ad of the LevelPlay stand-in"; }

    public String getCallToAction() { return adInfo == null ? null : "Install"; }

    public Image getIcon() { return adInfo == null ? null : new Image(new ColorDrawable(Color.rgb(255, 152, 0))); }

    public NativeAdViewBinder getNativeAdViewBinder() { return binder; }

    void registered(NativeAdLayout layout) {
        binder = new NativeAdViewBinder(layout);
    }

    void shown() {
        LevelPlayNativeAdListener heard = listener;
        if (heard != null && adInfo != null) heard.onAdImpression(this, adInfo);
    }

    public static final class Image {
        private final Drawable drawable;

        Image(Drawable drawable) { this.drawable = drawable; }

        public Drawable getDrawable() { return drawable; }
    }

    public static final class Builder {
        private String placementName;
        private LevelPlayNativeAdListener listener;

        public Builder withPlacementName(String placementName) {
            this.placementName = placementName;
            return this;
        }

        public Builder withListener(LevelPlayNativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LevelPlayNativeAd build() { return new LevelPlayNativeAd(placementName, listener); }
    }
}
