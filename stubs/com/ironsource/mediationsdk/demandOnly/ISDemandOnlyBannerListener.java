// Stand-in for the ironSource SDK's demand-only banner listener (com.ironsource.mediationsdk.demandOnly).
package com.ironsource.mediationsdk.demandOnly;

import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * onBannerAdShown comes from ISDemandOnlyBannerLayout when a loaded layout is attached to a
 * window.
 */
public interface ISDemandOnlyBannerListener {
    void onBannerAdLoaded(String instanceId);

    void onBannerAdLoadFailed(String instanceId, IronSourceError error);

    void onBannerAdShown(String instanceId);

    void onBannerAdClicked(String instanceId);

    void onBannerAdLeftApplication(String instanceId);
}
