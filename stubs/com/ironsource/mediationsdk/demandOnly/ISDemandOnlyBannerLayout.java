// Stand-in for the ironSource SDK's demand-only banner view (com.ironsource.mediationsdk.demandOnly): a plain coloured
// box of the banner's size; once its instance has loaded, being put on screen tells its listener it was shown.
package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;
import com.ironsource.mediationsdk.ISBannerSize;

public class ISDemandOnlyBannerLayout extends FrameLayout {
    private ISDemandOnlyBannerListener listener;
    /** The instance loaded into this view, once its load succeeded. */
    String loadedInstanceId;

    public ISDemandOnlyBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setLayoutParams(new LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density)));
        setBackgroundColor(Color.rgb(255, 140, 0));
    }

    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) {
        this.listener = listener;
    }

    public void removeBannerListener() {
        listener = null;
    }

    public ISDemandOnlyBannerListener getBannerDemandOnlyListener() {
        return listener;
    }

    /** Called by the stand-in's IronSource once the instance's ad is in this view. */
    public void setLoadedInstanceId(String instanceId) {
        loadedInstanceId = instanceId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loadedInstanceId != null && listener != null) listener.onBannerAdShown(loadedInstanceId);
    }
}
