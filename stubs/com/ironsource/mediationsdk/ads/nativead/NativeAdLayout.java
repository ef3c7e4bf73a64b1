// Stand-in for Unity LevelPlay's native ad layout: a frame holding the app's views of the ad's assets; once it is
// registered with its ad and shown on screen, the ad reports its impression.
package com.ironsource.mediationsdk.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdLayout extends FrameLayout {
    private LevelPlayNativeAd ad;
    private View titleView, bodyView, advertiserView, iconView, callToActionView;
    private LevelPlayMediaView mediaView;

    public NativeAdLayout(Context context) { super(context); }

    public View getTitleView() { return titleView; }

    public void setTitleView(View view) { titleView = view; }

    public View getBodyView() { return bodyView; }

    public void setBodyView(View view) { bodyView = view; }

    public View getAdvertiserView() { return advertiserView; }

    public void setAdvertiserView(View view) { advertiserView = view; }

    public View getIconView() { return iconView; }

    public void setIconView(View view) { iconView = view; }

    public View getCallToActionView() { return callToActionView; }

    public void setCallToActionView(View view) { callToActionView = view; }

    public LevelPlayMediaView getMediaView() { return mediaView; }

    public void setMediaView(LevelPlayMediaView view) { mediaView = view; }

    public void registerNativeAdViews(LevelPlayNativeAd nativeAd) {
        ad = nativeAd;
        nativeAd.registered(this);
        if (isAttachedToWindow()) nativeAd.shown();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad != null) ad.shown();
    }
}
