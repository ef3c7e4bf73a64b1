// Stand-in for the Open Measurement SDK's ad session context: the partner and the web view whose page measures.
package com.iab.omid.library.mygames.adsession;

import android.webkit.WebView;

public final class AdSessionContext {
    private final Partner partner;
    private final WebView webView;

    private AdSessionContext(Partner partner, WebView webView) {
        this.partner = partner;
        this.webView = webView;
    }

    public static AdSessionContext createJavascriptAdSessionContext(Partner partner, WebView webView, String contentUrl,
                                                                  String customReferenceData) {
        if (partner == null || webView == null) throw new IllegalArgumentException("Partner and web view are required");
        return new AdSessionContext(partner, webView);
    }
}
