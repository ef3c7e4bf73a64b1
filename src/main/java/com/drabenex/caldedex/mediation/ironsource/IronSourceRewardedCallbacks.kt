package com.drabenex.caldedex.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener

/** A rewarded adapter's side of the SDK's demand-only events, which RewardedEventRouter hands it by instance id. */
internal interface IronSourceRewardedCallbacks : ISDemandOnlyRewardedVideoListener
