// Stand-in for the game's launcher activity: the game engine (Unity) and its scripts are not here.
// It makes only the calls that the game's scripts make into the project's code.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

import com.braviria.Braviria;
import com.braviria.ads.AdRequest;
import com.braviria.ads.AptError;
import com.braviria.ads.BannerAdListener;
import com.braviria.ads.BraviriaBannerView;
import com.braviria.ads.InterstitialAd;
import com.braviria.ads.InterstitialAdShowListener;
import com.braviria.ads.RewardedAd;
import com.braviria.ads.RewardedAdShowListener;
import com.drabenex.android.caldedex.unityproxy.banner.BannerProxy;
import com.drabenex.android.caldedex.unityproxy.banner.UnityBannerListener;
import com.drabenex.android.caldedex.unityproxy.dto.ImpressionDataDto;
import com.drabenex.android.caldedex.unityproxy.dto.InstanceDto;
import com.drabenex.android.caldedex.unityproxy.dto.InitResultDto;
import com.drabenex.android.caldedex.unityproxy.dto.InitSettingsDto;
import com.drabenex.android.caldedex.unityproxy.dto.LoadErrorDto;
import com.drabenex.android.caldedex.unityproxy.dto.LoadResultDto;
import com.drabenex.android.caldedex.unityproxy.dto.PrebidResultDto;
import com.drabenex.android.caldedex.unityproxy.dto.ShowErrorDto;
import com.drabenex.android.caldedex.unityproxy.initialize.CaldeDexSdkProxy;
import com.drabenex.android.caldedex.unityproxy.interstitial.InterstitialProxy;
import com.drabenex.android.caldedex.unityproxy.rewarded.UnityRewardedListener;
import com.weldedor.android.caldedex.unityproxy.fullscreen.RewardedAdsProxy;
import com.weldedor.android.caldedex.unityproxy.fullscreen.UnityRewardedAdsListener;

import games.my.anrwatchdog.Controller;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSServerData;
import games.my.mrgs.MRGService;

import java.util.Arrays;
import java.util.Map;

public class UnityPlayerActivity extends Activity {
    /** The game's id and secret at the services SDK's server. */
    private static final String GAME_APP_ID = "4103";
    private static final String GAME_APP_SECRET = "turboteam-game-secret";
    /** The game's app key at the ad SDK's backend. */
    private static final String AD_APP_KEY = "turboteam-android";
    /** The game's app key at the Braviria ad server. */
    private static final String BRAVIRIA_APP_KEY = "turboteam_braviria";
    /** The engine's version, which the game hands to the ad SDK's bridge. */
    private static final String UNITY_VERSION = "2022.3.0f1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ANRs that the watchdog's dumper saved in an earlier run go to the reporters.
        Controller.reportSavedAnrs();
        // The services SDK's start: the game's id and secret; the rest of the settings are in the
        // MRGService.xml asset. The game's data kept on the server reaches the delegate.
        MRGService.service(this, GAME_APP_ID, GAME_APP_SECRET, new MRGSServerData.MRGSServerDataDelegate() {
            @Override
            public void loadServerDataDidFinished(MRGSMap data) {
                android.util.Log.i("Game", "server data: " + data);
            }

            @Override
            public void loadPromoBannersDidFinished(MRGSMap data) {
                android.util.Log.i("Game", "promo banners: " + data);
            }
        });
        // The ad SDK's start, through its Unity bridge: the game's app key at the ad backend; the
        // outcome and the networks' start are logged. Once it started, the game creates its
        // interstitial through the classic API's bridge and loads it, and shows it once loaded; its
        // rewarded ad, through the simplified API's bridge, loads itself and is shown when the player
        // asks for the bonus (showRewardedAd).
        CaldeDexSdkProxy.initialize(this, UNITY_VERSION, AD_APP_KEY,
                new InitSettingsDto(false, false, null, null, null, null),
                result -> {
                    android.util.Log.i("Game", "ad SDK: " + result);
                    if (result.getResult() != InitResultDto.RESULT_SUCCESS) return;
                    loadInterstitial();
                    RewardedAdsProxy.addListener(new GameRewardedAdsListener());
                    RewardedAdsProxy.load(REWARDED_PLACEMENT);
                    adBanner = BannerProxy.create(this, BANNER_PLACEMENT, 0, 1, false, false, new GameBannerListener());
                    BannerProxy.load(adBanner, null);
                },
                mediation -> android.util.Log.i("Game", "ad networks: " + Arrays.toString(mediation.getNetworks())));
        // The Braviria ad SDK's start, with the game's app key.
        Braviria.getInstance().initialize(this, BRAVIRIA_APP_KEY);
    }

    /** The game's interstitial between levels, from the Braviria ad server. */
    public void showInterstitial() {
        InterstitialAd ad = InterstitialAd.create();
        ad.setOnAdShowListener(new InterstitialAdShowListener() {
            @Override
            public void onAdDisplayed(InterstitialAd ad) {
                android.util.Log.i("Game", "interstitial displayed");
            }

            @Override
            public void onAdDisplayFailed(InterstitialAd ad, AptError error) {
                android.util.Log.i("Game", "interstitial failed: " + error.getMessage());
            }

            @Override
            public void onAdClicked(InterstitialAd ad) {
                android.util.Log.i("Game", "interstitial clicked");
            }

            @Override
            public void onAdHidden(InterstitialAd ad) {
                android.util.Log.i("Game", "interstitial hidden");
            }
        });
        ad.load(new AdRequest.Builder().build(), error -> {
            if (error == null) ad.show(this);
            else android.util.Log.i("Game", "interstitial failed: " + error.getMessage());
        });
    }

    /** The game's rewarded ad, for a bonus, from the Braviria ad server. */
    public void showRewarded() {
        RewardedAd ad = RewardedAd.create();
        ad.setOnAdShowListener(new RewardedAdShowListener() {
            @Override
            public void onAdDisplayed(RewardedAd ad) {
                android.util.Log.i("Game", "rewarded displayed");
            }

            @Override
            public void onAdDisplayFailed(RewardedAd ad, AptError error) {
                android.util.Log.i("Game", "rewarded failed: " + error.getMessage());
            }

            @Override
            public void onAdClicked(RewardedAd ad) {
                android.util.Log.i("Game", "rewarded clicked");
            }

            @Override
            public void onAdHidden(RewardedAd ad) {
                android.util.Log.i("Game", "rewarded hidden");
            }

            @Override
            public void onUserRewarded(RewardedAd ad) {
                android.util.Log.i("Game", "rewarded: the bonus is earned");
            }
        });
        ad.load(new AdRequest.Builder().build(), error -> {
            if (error == null) ad.show(this);
            else android.util.Log.i("Game", "rewarded failed: " + error.getMessage());
        });
    }

    /** The game's banner at the bottom of the menu, from the Braviria ad server; the game destroys it when done. */
    public BraviriaBannerView showBanner() {
        BraviriaBannerView banner = new BraviriaBannerView(this);
        addContentView(banner, new android.widget.FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 150, android.view.Gravity.BOTTOM));
        banner.setListener(new BannerAdListener() {
            @Override
            public void onAdDisplayed(BraviriaBannerView view) {
                android.util.Log.i("Game", "banner displayed");
            }

            @Override
            public void onAdDisplayFailed(BraviriaBannerView view, AptError error) {
                android.util.Log.i("Game", "banner failed: " + error.getMessage());
            }

            @Override
            public void onAdClicked(BraviriaBannerView view) {
                android.util.Log.i("Game", "banner clicked");
            }

            @Override
            public void onAdHidden(BraviriaBannerView view) {
                android.util.Log.i("Game", "banner hidden");
            }

            @Override
            public void onAdLeftApplication(BraviriaBannerView view) {
                android.util.Log.i("Game", "banner opened a link");
            }
        });
        banner.load(new AdRequest.Builder().build());
        return banner;
    }

    /** The player asks for the bonus: the game's rewarded ad from the ad SDK, if one is ready. */
    public void showRewardedAd() {
        if (RewardedAdsProxy.isReady(REWARDED_PLACEMENT)) RewardedAdsProxy.show(REWARDED_PLACEMENT, this);
    }

    private void loadInterstitial() {
        String[] id = new String[1];
        id[0] = InterstitialProxy.create(this, INTERSTITIAL_PLACEMENT, false, false, new GameAdListener("interstitial") {
            @Override
            public void onLoaded(LoadResultDto loadResult, Map<String, ?> extras) {
                super.onLoaded(loadResult, extras);
                runOnUiThread(() -> InterstitialProxy.show(id[0], UnityPlayerActivity.this));
            }
        });
        InterstitialProxy.load(id[0], null);
    }

    /** The game's ad placements: the ad backend's interstitial, rewarded and banner placements. */
    private static final String INTERSTITIAL_PLACEMENT = "interstitial";
    private static final String REWARDED_PLACEMENT = "rewarded";
    private static final String BANNER_PLACEMENT = "banner";

    /**
     * The game's banner at the bottom of the screen, through the classic API's bridge (phone size,
     * bottom): created and loaded once the ad SDK started, shown once loaded; the game hides, shows,
     * moves and destroys it through the bridge by this id.
     */
    public String adBanner;

    /** The game's listener of its banner: it logs each event. */
    static class GameBannerListener extends GameAdListener implements UnityBannerListener {
        GameBannerListener() {
            super("banner");
        }

        @Override public void onNetworkImpression(InstanceDto[] instances, Map<String, ?> extras) {
            android.util.Log.i("Game", "banner: network impression");
        }
    }

    /** The game's listener of the simplified API's rewarded ads (the C# side of its bridge): it logs each event. */
    class GameRewardedAdsListener implements UnityRewardedAdsListener {
        private void log(String placementId, String event) {
            android.util.Log.i("Game", "rewarded ads " + placementId + ": " + event);
        }

        @Override
        public void onLoaded(String placementId, LoadResultDto loadResult) {
            log(placementId, "loaded " + loadResult.getWaterfallId());
        }

        @Override public void onShowed(String placementId) { log(placementId, "showed"); }
        @Override public void onClicked(String placementId) { log(placementId, "clicked"); }
        @Override public void onDismissed(String placementId) { log(placementId, "dismissed"); }
        @Override public void onFailedToShow(String placementId, ShowErrorDto showError) { log(placementId, "failed to show: " + showError.getMessage()); }
        @Override public void onImpression(String placementId, ImpressionDataDto impressionData) { log(placementId, "impression"); }
        @Override public void onEarnedReward(String placementId) { log(placementId, "earned reward"); }
    }

    /** The game's listener of a fullscreen ad (the C# side of the bridge's listener): it logs each event. */
    static class GameAdListener implements UnityRewardedListener {
        private final String ad;

        GameAdListener(String ad) {
            this.ad = ad;
        }

        private void log(String event) {
            android.util.Log.i("Game", ad + ": " + event);
        }

        @Override public void onPrebiddingFinished(PrebidResultDto[] results) { log("prebidding finished"); }
        @Override public void onLoaded(LoadResultDto loadResult, Map<String, ?> extras) { log("loaded " + loadResult.getWaterfallId()); }
        @Override public void onFailedToLoad(LoadErrorDto loadError, LoadResultDto loadResult) { log("failed to load: " + loadError.getMessage()); }
        @Override public void onFailedToShow(ShowErrorDto showError) { log("failed to show: " + showError.getMessage()); }
        @Override public void onShowed() { log("showed"); }
        @Override public void onClicked() { log("clicked"); }
        @Override public void onDismissed() { log("dismissed"); }
        @Override public void onImpression(ImpressionDataDto impressionData) { log("impression"); }
        @Override public void onEarnedReward() { log("earned reward"); }
    }
}
