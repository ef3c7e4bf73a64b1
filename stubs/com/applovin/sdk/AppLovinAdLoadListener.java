// Stand-in for the legacy AppLovin SDK's load callback (com.applovin.sdk.AppLovinAdLoadListener).
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
