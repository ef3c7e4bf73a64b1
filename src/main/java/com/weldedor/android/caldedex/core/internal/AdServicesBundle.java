/*
 * Groups, for one ad unit and session, the unit id, its config and two collaborators built from
 * the same inputs: an AdRequestHandler that also receives the unit id, config and consent
 * provider, and a ServerBidResolver that receives the bidder factory instead. Both share the
 * caching mediation provider, bidder network, application, session id and activity provider.
 */
package com.weldedor.android.caldedex.core.internal;

import android.app.Application;

import com.weldedor.android.caldedex.core.domain.context.ActivityProvider;

import org.jetbrains.annotations.NotNull;

public final class AdServicesBundle {
  @NotNull
  public final String adUnitId;

  @NotNull
  public final AdConfig config;

  @NotNull
  public final String sessionId;

  @NotNull
  public final AdRequestHandler adLoader;

  @NotNull
  public final ServerBidResolver adDisplayer;

  public AdServicesBundle(String adUnitId,AdConfig config,BidderFactory bidderFactory,CachingMediationProvider cachingMediationProvider,ConsentInfoProvider consentInfoProvider,BidderNetwork bidderNetwork,Application application,String sessionId,ActivityProvider activityProvider) {
    SdkConfig sdkConfig = SdkConfig.INSTANCE;
    this.adUnitId = adUnitId;
    this.config = config;
    this.sessionId = sessionId;
    this.adLoader = new AdRequestHandler(adUnitId, cachingMediationProvider, config, consentInfoProvider, bidderNetwork, application, sessionId, activityProvider);
    // This one gets neither the ad unit id nor the config.
    this.adDisplayer = new ServerBidResolver(cachingMediationProvider, bidderNetwork, application, sessionId, bidderFactory, activityProvider);
  }
}
