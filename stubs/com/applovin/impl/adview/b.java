// Stand-in for the AppLovin SDK's internal fullscreen ad view (com.applovin.impl.adview.b, a WebView): it holds the
// shown ad in the field `e`, where the MAX adapters' button detection reads it.
package com.applovin.impl.adview;

import android.content.Context;
import android.webkit.WebView;

import com.applovin.impl.sdk.ad.AppLovinAdImpl;

public class b extends WebView {
    private final AppLovinAdImpl e;

    public b(Context context, AppLovinAdImpl ad) {
        super(context);
        this.e = ad;
    }
}
