// Stand-in for the legacy AppLovin SDK's rewarded video (com.applovin.adview.AppLovinIncentivizedInterstitial): it
// preloads an ad for its zone through the ad service and shows it once, telling its listeners on the main thread in
// order: displayed, video began, video ended (the share viewed that the ad's test setting gives), the reward verified
// or rejected as that setting says, hidden.
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

public final class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private volatile AppLovinAd ad;

    public AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public void preload(AppLovinAdLoadListener listener) {
        AppLovinSdk.getInstance(null).getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                listener.adReceived(received);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    public boolean isAdReadyToDisplay() { return ad != null; }

    public void show(Activity activity, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        AppLovinAd shown = ad;
        ad = null;
        double percentViewed = AppLovinAd.percentViewed;
        boolean verified = AppLovinAd.rewardVerified;
        new Handler(Looper.getMainLooper()).post(() -> {
            displayListener.adDisplayed(shown);
            playbackListener.videoPlaybackBegan(shown);
            playbackListener.videoPlaybackEnded(shown, percentViewed, percentViewed >= 100);
            if (verified) rewardListener.userRewardVerified(shown, Collections.singletonMap("amount", "1"));
            else rewardListener.userRewardRejected(shown, Collections.emptyMap());
            displayListener.adHidden(shown);
        });
    }
}
