package com.drabenex.caldedex.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener

/** An interstitial adapter's side of the SDK's demand-only events, which InterstitialEventRouter hands it by instance id. */
internal interface IronSourceInterstitialCallbacks : ISDemandOnlyInterstitialListener
