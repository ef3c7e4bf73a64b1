// Stand-in for a loaded ironSource Ads bidding banner (com.unity3d.ironsourceads.banner): a plain coloured box of
// the request's size; being put on screen tells its listener it was shown.
package com.unity3d.ironsourceads.banner;

import android.graphics.Color;
import android.widget.FrameLayout;
import com.unity3d.ironsourceads.AdInfo;

public final class BannerAdView extends FrameLayout {
    private final AdInfo adInfo;
    private BannerAdViewListener listener;

    BannerAdView(BannerAdRequest request) {
        super(request.context);
        adInfo = new AdInfo(request.getInstanceId());
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new LayoutParams((int) (request.size.getWidth() * density), (int) (request.size.getHeight() * density)));
        setBackgroundColor(Color.rgb(255, 140, 0));
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setListener(BannerAdViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) listener.onBannerAdShown(this);
    }
}
