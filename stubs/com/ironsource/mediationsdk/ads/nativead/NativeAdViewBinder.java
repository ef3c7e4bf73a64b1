// Stand-in for Unity LevelPlay's binder of a native ad to the layout it was registered in.
package com.ironsource.mediationsdk.ads.nativead;

public final class NativeAdViewBinder {
    private final NativeAdLayout layout;

    NativeAdViewBinder(NativeAdLayout layout) { this.layout = layout; }

    public NativeAdLayout getNetworkNativeAdView() { return layout; }

    public ViewHolder getNativeAdViewHolder() { return new ViewHolder(layout.getMediaView()); }

    public static final class ViewHolder {
        private final LevelPlayMediaView mediaView;

        ViewHolder(LevelPlayMediaView mediaView) { this.mediaView = mediaView; }

        public LevelPlayMediaView getMediaView() { return mediaView; }
    }
}
