// Stand-in for the Open Measurement SDK's ad session (the partner build, which no registry serves): a measurement
// session over an ad's view. It needs the SDK activated, keeps its view, and is started and finished once each;
// the measurement itself (the verification scripts, their events) is not here. Its state is there to read.
package com.iab.omid.library.mygames.adsession;

import android.view.View;

import com.iab.omid.library.mygames.Omid;

public final class AdSession {
    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;
    private View adView;
    private boolean started;
    private boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) throw new IllegalStateException("Method called before OM SDK activation");
        if (configuration == null || context == null) throw new IllegalArgumentException("No configuration or context");
        return new AdSession(configuration, context);
    }

    public void registerAdView(View view) {
        if (finished) return;
        adView = view;
    }

    public void start() {
        if (!finished) started = true;
    }

    public void finish() {
        if (started) finished = true;
        adView = null;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }
}
