// Stand-in for ironSource Ads' start listener (com.unity3d.ironsourceads.InitListener).
package com.unity3d.ironsourceads;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InitListener {
    void onInitSuccess();

    void onInitFailed(IronSourceError error);
}
