// Stand-in for the ironSource SDK's demand-only API (com.ironsource.mediationsdk.IronSource), whose servers can't be
// reached here: loads by instance id answer through com.unity3d.ironsourceads.IronSourceAds (an ad, or no fill as a
// test sets it) to the one listener of each format, a loaded instance is ready until shown, and a show tells the
// listener opened, (rewarded,) closed; the bidding data is the started SDK's token.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.IronSourceAds;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads and shows run through IronSourceAds.post, and no ad network is reached or init needed,
 * unlike the real SDK. A load succeeds unless IronSourceAds.loadError gives an error for the
 * instance. A show reports opened, then rewarded for video, then closed, one after another,
 * without displaying anything.
 */
public final class IronSource {
    private static volatile String mediationType;
    private static volatile ISDemandOnlyInterstitialListener interstitialListener;
    private static volatile ISDemandOnlyRewardedVideoListener rewardedListener;
    private static final Set<String> readyInterstitials = ConcurrentHashMap.newKeySet();
    private static final Set<String> readyRewarded = ConcurrentHashMap.newKeySet();
    private static final Map<String, ISDemandOnlyBannerLayout> banners = new ConcurrentHashMap<>();

    private IronSource() {}

    public static void setMediationType(String type) {
        // The mediation type is only stored and never read.
        mediationType = type;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static String getISDemandOnlyBiddingData(Context context) {
        return context == null ? null : IronSourceAds.biddingToken();
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        IronSourceAds.post(() -> {
            IronSourceError error = IronSourceAds.loadError(instanceId);
            if (error != null) {
                interstitialListener.onInterstitialAdLoadFailed(instanceId, error);
            } else {
                readyInterstitials.add(instanceId);
                interstitialListener.onInterstitialAdReady(instanceId);
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        IronSourceAds.post(() -> {
            ISDemandOnlyInterstitialListener listener = interstitialListener;
            if (!readyInterstitials.remove(instanceId)) {
                listener.onInterstitialAdShowFailed(instanceId, notReady());
                return;
            }
            listener.onInterstitialAdOpened(instanceId);
            listener.onInterstitialAdClosed(instanceId);
        });
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        IronSourceAds.post(() -> {
            IronSourceError error = IronSourceAds.loadError(instanceId);
            if (error != null) {
                rewardedListener.onRewardedVideoAdLoadFailed(instanceId, error);
            } else {
                readyRewarded.add(instanceId);
                rewardedListener.onRewardedVideoAdLoadSuccess(instanceId);
            }
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewarded.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        IronSourceAds.post(() -> {
            ISDemandOnlyRewardedVideoListener listener = rewardedListener;
            if (!readyRewarded.remove(instanceId)) {
                listener.onRewardedVideoAdShowFailed(instanceId, notReady());
                return;
            }
            listener.onRewardedVideoAdOpened(instanceId);
            listener.onRewardedVideoAdRewarded(instanceId);
            listener.onRewardedVideoAdClosed(instanceId);
        });
    }

    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        return new ISDemandOnlyBannerLayout(activity, size);
    }

    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout layout, String instanceId) {
        IronSourceAds.post(() -> {
            ISDemandOnlyBannerListener listener = layout.getBannerDemandOnlyListener();
            IronSourceError error = IronSourceAds.loadError(instanceId);
            if (error != null) {
                if (listener != null) listener.onBannerAdLoadFailed(instanceId, error);
                return;
            }
            banners.put(instanceId, layout);
            layout.setLoadedInstanceId(instanceId);
            if (listener != null) listener.onBannerAdLoaded(instanceId);
        });
    }

    public static void destroyISDemandOnlyBanner(String instanceId) {
        ISDemandOnlyBannerLayout layout = banners.remove(instanceId);
        if (layout != null) layout.setLoadedInstanceId(null);
    }

    private static IronSourceError notReady() {
        return new IronSourceError(IronSourceAds.ERROR_NOT_READY, "no ad loaded for the instance");
    }
}
