// Stand-in for AppLovin MAX's native ad view (com.applovin.mediation.nativeAds.MaxNativeAdView): MAX's template with
// the ad's title, from the network that filled it.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {
    public final TextView titleTextView;

    public MaxNativeAdView(String title, Context context) {
        super(context);
        titleTextView = new TextView(context);
        titleTextView.setText(title);
        addView(titleTextView);
    }
}
