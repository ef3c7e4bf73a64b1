/*
 * Wraps an AppLovin MaxAppOpenAd for the mediation core. loadWithCallback stores the callback,
 * creates the SDK ad, attaches a nested AdListener, applies the extra parameters and then calls
 * load, which sets local extras and starts the request. On each SDK event the AdListener resolves
 * the holder through AdapterRefs. It sends load failures to the stored LoadCallback, load success
 * to that callback owner's load listener, and display, click, hide and revenue events to the show
 * listener. show and onShowed call showAd. destroy drops the ad and callbacks, so the null-checked
 * methods become silent no-ops until loadWithCallback runs again.
 */
package applovin.adapter;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable;
import com.drabenex.caldedex.core.domain.mediation.adapters.Showable;
import com.drabenex.caldedex.core.domain.mediation.adapters.ShowableFromAdSpace;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.caldedex.core.utils.logging.Category;
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger;

import java.lang.ref.WeakReference;
import java.util.Map;

import kotlin.collections.MapsKt;

public final class AppOpenAdHolder implements Showable, Loadable, ShowableFromAdSpace {
    /**
     * Used as the logging tag and as the identifier the listener passes to AdapterRefs. It is
     * never given to the SDK.
     */
    public final String adUnitId;
    /**
     * Null until loadWithCallback and again after destroy. Every method that touches it checks for
     * null, so calls made out of order do nothing instead of failing.
     */
    public MaxAppOpenAd appOpenAd;
    /**
     * The identifier the MaxAppOpenAd is constructed with. The invalid-ad log labels it
     * "AdUnitId".
     */
    public final String bidId;
    /**
     * Set by loadWithCallback and cleared by destroy. Load failures go straight to it, while a
     * successful load reads the load listener from its owner.
     */
    public MaxAppOpenAdapter.LoadCallback loadCallback;
    /**
     * Only stored and returned here. The success path in onAdLoaded asks loadCallback.owner for
     * its listener instead of reading this field, and destroy leaves it in place.
     */
    public LoadableListener loadListener;
    public AdapterShowListener showListener;
    public final boolean disableAutoRetry;
    /**
     * Applied as SDK extra parameters on every loadWithCallback, after the auto-retry flag.
     */
    public final Map<String, String> extraParams;
    /**
     * Applied in load, so they are set again before every loadAd call, not only the first.
     */
    public final Map<String, ? extends Object> localExtras;

    /**
     * The maps are stored as the references given, without copying, so later changes by the caller
     * show up on the next load.
     */
    public AppOpenAdHolder(String bidId, String adUnitId, Map<String, ? extends Object> localExtras, boolean disableAutoRetry, Map<String, String> extraParams) {
        this.bidId = bidId;
        this.adUnitId = adUnitId;
        this.localExtras = localExtras;
        this.disableAutoRetry = disableAutoRetry;
        this.extraParams = extraParams;
    }

    /**
     * Prefix for log lines. For example, bidId "x1" gives "bid id:  x1 ad type: App Open" (with
     * two spaces after the colon).
     */
    public final String getDescription() {
        return "bid id:  " + this.bidId + " ad type: App Open";
    }

    /**
     * Each call creates a new SDK ad and listener. The order matters: the field must be assigned
     * before the parameter steps and load, because they all read appOpenAd and skip work while it
     * is null.
     */
    public final void loadWithCallback(MaxAppOpenAdapter.LoadCallback callback) {
        this.loadCallback = callback;
        MaxAppOpenAd maxAppOpenAd = new MaxAppOpenAd(this.bidId);
        // The listener holds this holder strongly or through a WeakReference, depending on
        // AdFlags.strongRefUsed. Every callback does nothing when the holder cannot be
        // resolved.
        AdListener eListener = new AdListener(AdFlags.strongRefUsed ? new WeakAdapterRef(null, this) : new WeakAdapterRef(new WeakReference<>(this), null), this.adUnitId);
        // One listener object receives both load/show events and revenue events, so all of them
        // resolve the same holder.
        maxAppOpenAd.setListener(eListener);
        maxAppOpenAd.setRevenueListener(eListener);
        this.appOpenAd = maxAppOpenAd;
        // With disableAutoRetry set, the SDK gets "disable_auto_retries" = "true" before any
        // caller-supplied parameters are applied.
        if (this.disableAutoRetry) {
            CaldeDexLogger.INSTANCE.debug_brL6HTI(this.adUnitId, () -> getDescription().concat(" - disable auto retry"));
            MaxAppOpenAd maxAppOpenAd2 = this.appOpenAd;
            if (maxAppOpenAd2 != null) {
                maxAppOpenAd2.setExtraParameter("disable_auto_retries", "true");
            }
        }
        for (Map.Entry<String, String> entrySet : this.extraParams.entrySet()) {
            String key = entrySet.getKey();
            String value = entrySet.getValue();
            MaxAppOpenAd maxAppOpenAd3 = this.appOpenAd;
            if (maxAppOpenAd3 != null) {
                maxAppOpenAd3.setExtraParameter(key, value);
            }
        }
        // Starts the request through the same path a plain load call uses, so the local extras are
        // applied here too.
        load();
    }

    @Override
    public void destroy() {
        if (AdFlags.listenersCleared) {
            MaxAppOpenAd maxAppOpenAd = this.appOpenAd;
            if (maxAppOpenAd != null) {
                maxAppOpenAd.setListener((MaxAdListener) null);
            }
            MaxAppOpenAd maxAppOpenAd2 = this.appOpenAd;
            if (maxAppOpenAd2 != null) {
                maxAppOpenAd2.setRevenueListener((MaxAdRevenueListener) null);
            }
            MaxAppOpenAd maxAppOpenAd3 = this.appOpenAd;
            if (maxAppOpenAd3 != null) {
                maxAppOpenAd3.destroy();
            }
        }
        this.loadCallback = null;
        this.showListener = null;
        this.appOpenAd = null;
    }

    @Override
    public LoadableListener getLoadListener() {
        return this.loadListener;
    }

    @Override
    public AdapterShowListener getShowListener() {
        return this.showListener;
    }

    @Override
    public boolean isReady() {
        MaxAppOpenAd maxAppOpenAd = this.appOpenAd;
        if (maxAppOpenAd != null) {
            return maxAppOpenAd.isReady();
        }
        return false;
    }

    @Override
    public void load() {
        for (Map.Entry<String, ? extends Object> entrySet : this.localExtras.entrySet()) {
            String key = entrySet.getKey();
            Object value = entrySet.getValue();
            MaxAppOpenAd maxAppOpenAd = this.appOpenAd;
            if (maxAppOpenAd != null) {
                maxAppOpenAd.setLocalExtraParameter(key, value);
            }
        }
        MaxAppOpenAd maxAppOpenAd2 = this.appOpenAd;
        if (maxAppOpenAd2 != null) {
            maxAppOpenAd2.loadAd();
        }
    }

    /**
     * Created once per loadWithCallback. It reaches the holder only through parentRef, resolved on
     * every event by AdapterRefs.getAdapter with the ad unit id and the callback's name. A missing
     * show or load listener silently drops the event.
     */
    public static final class AdListener implements MaxAdListener, MaxAdRevenueListener {
        public final String adUnitId;
        public final WeakAdapterRef parentRef;

        @Override
        public void onAdClicked(MaxAd maxAd) {
            AppOpenAdHolder appOpenAdHolder = (AppOpenAdHolder) AdapterRefs.getAdapter(this.parentRef, this.adUnitId, "onAdClicked");
            if (appOpenAdHolder != null) {
                CaldeDexLogger.INSTANCE.debug_brL6HTI(appOpenAdHolder.adUnitId, () -> appOpenAdHolder.getDescription().concat(" onAdClicked"));
                AdapterShowListener showListener = appOpenAdHolder.getShowListener();
                if (showListener != null) {
                    showListener.onClicked();
                }
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            AppOpenAdHolder appOpenAdHolder = (AppOpenAdHolder) AdapterRefs.getAdapter(this.parentRef, this.adUnitId, "onAdDisplayFailed");
            if (appOpenAdHolder != null) {
                CaldeDexLogger.INSTANCE.error_brL6HTI(appOpenAdHolder.adUnitId, () -> appOpenAdHolder.getDescription() + " onAdDisplayFailed with error: " + MaxAdMapper.errorToString(maxError));
                AdapterShowListener showListener = appOpenAdHolder.getShowListener();
                if (showListener != null) {
                    showListener.onFailedToShow(new AdapterShowError.ShowFailed(Integer.valueOf(maxError.getCode()), maxError.getMessage()));
                }
            }
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            AppOpenAdHolder appOpenAdHolder = (AppOpenAdHolder) AdapterRefs.getAdapter(this.parentRef, this.adUnitId, "onAdDisplayed");
            if (appOpenAdHolder != null) {
                CaldeDexLogger.INSTANCE.debug_brL6HTI(appOpenAdHolder.adUnitId, () -> appOpenAdHolder.getDescription().concat(" onAdDisplayed"));
                AdapterShowListener showListener = appOpenAdHolder.getShowListener();
                if (showListener != null) {
                    showListener.onShowed();
                }
            }
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            AppOpenAdHolder appOpenAdHolder = (AppOpenAdHolder) AdapterRefs.getAdapter(this.parentRef, this.adUnitId, "onAdHidden");
            if (appOpenAdHolder != null) {
                CaldeDexLogger.INSTANCE.debug_brL6HTI(appOpenAdHolder.adUnitId, () -> appOpenAdHolder.getDescription().concat(" onAdHidden"));
                AdapterShowListener showListener = appOpenAdHolder.getShowListener();
                if (showListener != null) {
                    showListener.onDismissed();
                }
            }
        }

        @Override
        public void onAdLoadFailed(String str, MaxError error) {
            AppOpenAdHolder appOpenAdHolder = (AppOpenAdHolder) AdapterRefs.getAdapter(this.parentRef, this.adUnitId, "onAdLoadFailed");
            if (appOpenAdHolder != null) {
                CaldeDexLogger caldeDexLogger = CaldeDexLogger.INSTANCE;
                caldeDexLogger.info_brL6HTI(appOpenAdHolder.adUnitId, () -> appOpenAdHolder.getDescription() + " onAdLoadFailed with error: " + MaxAdMapper.errorToString(error));
                Category.Companion companion = Category.Companion;
                String tag = NetworkTags.applovinTag;
                companion.getClass();
                caldeDexLogger.info_brL6HTI(NetworkTags.maxWarningTag, () -> "Failed: " + error.getWaterfall());
                MaxAppOpenAdapter.LoadCallback loadCallback = appOpenAdHolder.loadCallback;
                if (loadCallback != null) {
                    // The failure carries the SDK code, the message and the mediated network's
                    // message, so the caller can tell SDK errors from network errors.
                    loadCallback.onLoadFailed(new AdapterLoadError.RequestFailed(Integer.valueOf(error.getCode()), error.getMessage(), error.getMediatedNetworkErrorMessage()));
                }
            }
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            AppOpenAdHolder appOpenAdHolder = (AppOpenAdHolder) AdapterRefs.getAdapter(this.parentRef, this.adUnitId, "onAdLoaded");
            if (appOpenAdHolder != null) {
                // A load that the mapper flags as missing its waterfall is turned into a failure.
                // It gets code 100301 with message "invalid_ad", and both branches return, so no
                // success is ever reported for it.
                if (MaxAdMapper.isMissingWaterfall(maxAd)) {
                    CaldeDexLogger.INSTANCE.error_brL6HTI(appOpenAdHolder.adUnitId, () -> appOpenAdHolder.getDescription() + " - onAdLoaded but ad is invalid. AdUnitId " + appOpenAdHolder.bidId + " - Waterfall " + maxAd.getWaterfall() + " - Ad Info " + MaxAdMapper.adInfoToString(maxAd));
                    MaxAppOpenAdapter.LoadCallback loadCallback = appOpenAdHolder.loadCallback;
                    if (loadCallback != null) {
                        loadCallback.onLoadFailed(new AdapterLoadError.RequestFailed(Integer.valueOf(100301), "invalid_ad", null));
                        return;
                    }
                    return;
                }
                CaldeDexLogger caldeDexLogger = CaldeDexLogger.INSTANCE;
                caldeDexLogger.info_brL6HTI(appOpenAdHolder.adUnitId, () -> appOpenAdHolder.getDescription() + " - Loaded  with bidInfo: " + MaxAdMapper.adInfoToString(maxAd));
                Category.Companion companion = Category.Companion;
                String tag = NetworkTags.applovinTag;
                companion.getClass();
                caldeDexLogger.info_brL6HTI(NetworkTags.maxWarningTag, () -> "Load: " + maxAd.getWaterfall());
                // Success is reported through the callback owner's listener with the creative id,
                // the network name and "reported_ecpm". For example, revenue 0.002 gives an eCPM
                // of 2.0.
                MaxAppOpenAdapter.LoadCallback loadCallback2 = appOpenAdHolder.loadCallback;
                if (loadCallback2 != null) {
                    LoadableListener loadListener = loadCallback2.owner.getLoadListener();
                    if (loadListener != null) {
                        String creativeId = maxAd.getCreativeId();
                        String networkName = maxAd.getNetworkName();
                        Map<String, ? extends Object> mapOf = MapsKt.mapOf(kotlin.TuplesKt.to("reported_ecpm", Float.valueOf(MaxAdMapper.calculateEcpm(maxAd))));
                        loadListener.onLoaded(new AdapterLoadInfo(creativeId, networkName, mapOf));
                    }
                }
            }
        }

        @Override
        public void onAdRevenuePaid(MaxAd maxAd) {
            AppOpenAdHolder appOpenAdHolder = (AppOpenAdHolder) AdapterRefs.getAdapter(this.parentRef, this.adUnitId, "onAdRevenuePaid");
            if (appOpenAdHolder != null) {
                CaldeDexLogger.INSTANCE.info_brL6HTI(appOpenAdHolder.adUnitId, () -> appOpenAdHolder.getDescription() + " - onAdRevenuePaid  with bidInfo: " + MaxAdMapper.adInfoToString(maxAd));
                AdapterShowListener showListener = appOpenAdHolder.getShowListener();
                if (showListener != null) {
                    Float fValueOf = Float.valueOf(MaxAdMapper.calculateEcpm(maxAd));
                    Map<String, ? extends Object> mapOf = MapsKt.mapOf(kotlin.TuplesKt.to("reported_sub_network", maxAd.getNetworkName()));
                    showListener.onNetworkImpression(new AdapterImpressionInfo(fValueOf, mapOf));
                }
            }
        }

        public AdListener(WeakAdapterRef adRef, String adUnitId) {
            this.parentRef = adRef;
            this.adUnitId = adUnitId;
        }
    }

    @Override
    public void onShowed(Activity activity, String str) {
        MaxAppOpenAd maxAppOpenAd = this.appOpenAd;
        if (maxAppOpenAd != null) {
            maxAppOpenAd.showAd(str);
        }
    }

    @Override
    public void setLoadListener(LoadableListener loadableListener) {
        this.loadListener = loadableListener;
    }

    @Override
    public void setShowListener(AdapterShowListener adapterShowListener) {
        this.showListener = adapterShowListener;
    }

    @Override
    public void show(Activity activity) {
        MaxAppOpenAd maxAppOpenAd = this.appOpenAd;
        if (maxAppOpenAd != null) {
            maxAppOpenAd.showAd();
        }
    }
}
