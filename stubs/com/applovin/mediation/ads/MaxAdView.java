// Stand-in for AppLovin MAX's banner view (com.applovin.mediation.ads.MaxAdView): a plain view that loads from
// MaxAdServer, the ad server's stand-in, and reports its impression's revenue when it loads (MAX shows a banner as
// soon as it loads); the banner is a solid block of its format's size.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdServer;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    /** The extra and local extra parameters set, which the ad server stand-in doesn't read. */
    final Map<String, Object> parameters = new HashMap<>();

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
        float density = context.getResources().getDisplayMetrics().density;
        boolean mrec = format == MaxAdFormat.MREC;
        setLayoutParams(new LayoutParams((int) ((mrec ? 300 : 320) * density), (int) ((mrec ? 250 : 50) * density)));
        setBackgroundColor(Color.rgb(0, 150, 136));
    }

    public void setListener(MaxAdViewAdListener listener) { this.listener = listener; }

    public void setRevenueListener(MaxAdRevenueListener listener) { this.revenueListener = listener; }

    public void setExtraParameter(String key, String value) { parameters.put(key, value); }

    public void setLocalExtraParameter(String key, Object value) { parameters.put(key, value); }

    /** The ad space (MAX placement) the banner is shown for. */
    public void setPlacement(String placement) { parameters.put("placement", placement); }

    /** Only the shown ad is kept: the stand-in loads no new one by itself. */
    public void stopAutoRefresh() { parameters.put("auto_refresh", false); }

    public void loadAd() {
        MaxAdServer.load(adUnitId, format, listener, ad -> {
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
    }
}
