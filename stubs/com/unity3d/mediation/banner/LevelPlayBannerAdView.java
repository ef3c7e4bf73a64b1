// Stand-in for Unity LevelPlay's banner view of one ad unit: it loads as StandInAd says, and a loaded ad is a plain
// solid block of the config's size; once shown on screen (attached to a window) it tells it is displayed and reports
// its impression.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.StandInAd;

public final class LevelPlayBannerAdView extends FrameLayout {
    private final Ad ad;
    private final LevelPlayAdSize adSize;
    private volatile LevelPlayBannerAdViewListener listener;

    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
        ad = new Ad(adUnitId);
        adSize = config.adSize;
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void setImpressionDataListener(com.unity3d.mediation.impression.LevelPlayImpressionDataListener listener) {
        ad.setImpressionDataListener(listener);
    }

    public void loadAd() {
        ad.loadAd();
    }

    /** The stand-in's banner doesn't refresh itself: pausing and resuming change nothing. */
    public void pauseAutoRefresh() {}

    public void resumeAutoRefresh() {}

    /**
     * LevelPlay's destroy tears the banner down; here only the listener is dropped.
     */
    public void destroy() {
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ad.shown();
    }

    private final class Ad extends StandInAd {
        Ad(String adUnitId) { super(adUnitId, "banner"); }

        void loadAd() {
            load(info -> {
                        removeAllViews();
                        View block = new View(getContext());
                        block.setBackgroundColor(Color.rgb(0, 150, 136));
                        float density = getResources().getDisplayMetrics().density;
                        addView(block, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
                        if (listener != null) listener.onAdLoaded(info);
                    },
                    error -> { if (listener != null) listener.onAdLoadFailed(error); });
        }

        void shown() {
            com.unity3d.mediation.LevelPlayAdInfo info = take();
            if (info == null || listener == null) return;
            listener.onAdDisplayed(info);
            impression(info);
        }
    }

    public static final class Config {
        private final LevelPlayAdSize adSize;

        private Config(LevelPlayAdSize adSize) { this.adSize = adSize; }

        public static final class Builder {
            private LevelPlayAdSize adSize = LevelPlayAdSize.BANNER;

            public Builder setAdSize(LevelPlayAdSize adSize) {
                this.adSize = adSize;
                return this;
            }

            /**
             * The bid floor and the placement name are ignored here, unlike LevelPlay, which
             * applies them to the banner's requests.
             */
            public Builder setBidFloor(double bidFloor) { return this; }

            public Builder setPlacementName(String placementName) { return this; }

            public Config build() { return new Config(adSize); }
        }
    }
}
