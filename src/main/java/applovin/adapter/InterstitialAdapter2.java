/*
 * Wraps a MAX interstitial for the mediation core. requestLoad builds the MaxInterstitialAd,
 * registers it with the ad-quality monitor, wires listeners and applies retry and extra
 * parameters, then calls load, which copies local extras and starts loading. The nested
 * AdEventListener receives MAX, revenue and ad-quality callbacks, resolves the adapter through
 * WeakAdapterRef, logs, and forwards to the load callback, the show listener or the expiration
 * dispatcher. showWith shows only when the monitor allows it, optionally starting creative
 * detection whose result later revenue reports attach. destroy tears the ad down, so requestLoad
 * must run before show can display anything.
 */
package applovin.adapter;

import android.app.Activity;
import android.app.Application;


import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo;
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdInfo;
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdMonitor;
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdMonitorListener;
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityMediation;
import com.drabenex.caldedex.core.domain.adquality.infrastructure.service.AdQualityServiceProvider;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.ExpirationReason;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.caldedex.core.domain.mediation.adapters.Expirable;
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable;
import com.drabenex.caldedex.core.domain.mediation.adapters.Showable;
import com.drabenex.caldedex.core.domain.mediation.adapters.ShowableFromAdSpace;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType;
import com.drabenex.caldedex.core.utils.logging.Category;
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger;
import com.drabenex.caldedex.mediation.applovin.internal.q;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class InterstitialAdapter2 implements Showable, Loadable, ShowableFromAdSpace, Expirable {

    public final String adUnitId;
    /**
     * String pairs set as MAX extra parameters once per requestLoad; a key or value that is not a
     * String fails the casts there with ClassCastException.
     */
    public final Map extraParams;
    /**
     * When true, requestLoad sets disable_auto_retries to "true" on the ad.
     */
    public final boolean autoRetryDisabled;
    /**
     * Reapplied as local extra parameters on every load call, which is the only place they are
     * set.
     */
    public final Map localExtras;
    /**
     * Null before requestLoad and after destroy; each use checks for null, so calls in those
     * states do nothing.
     */
    public MaxInterstitialAd ad;
    /**
     * Set by requestLoad and cleared by destroy; the event listener reads it when each load event
     * arrives.
     */
    public LoadCallback loadCallback;
    public LoadableListener loadListener;
    public final String category;
    public AdapterShowListener showListener;
    /**
     * Holds the expiration listener and, in pendingInfo, a blocked-ad expiration that arrived
     * while no listener was set.
     */
    public final ExpirationDispatcher expirationHolder;

    /**
     * Null when the ad-quality service returns no monitor; showWith then reports Blocked instead
     * of showing.
     */
    public AdQualityAdMonitor monitor;

    public interface LoadCallback {
        void onFailed(AdapterLoadError.RequestFailed error);
        void onLoaded(MaxAd ad);
    }

    /**
     * The five arguments go to adUnitId, category, localExtras, autoRetryDisabled and extraParams,
     * in that order; no MAX ad exists until requestLoad.
     */
    public InterstitialAdapter2(String param,
                                String initialStatus,
                                Map outboundEvent,
                                boolean performRevenueComputation,
                                Map outboundEvent2) {
        adUnitId = param;
        category = initialStatus;
        localExtras = outboundEvent;
        autoRetryDisabled = performRevenueComputation;
        extraParams = outboundEvent2;
        expirationHolder = new ExpirationDispatcher();
    }

    public static String autoRetryLogMessage(InterstitialAdapter2 adapter) {
        return adapter.describe().concat(" - Disabling auto retry");
    }

    public static String detectedMessage(String tag, q creativeType) {
        return tag + " - Detected: " + creativeType;
    }

    // Stores the detected creative type for later impression reports and logs it.
    public static Unit createAdEventListener(InterstitialAdapter2 adapter, String tag, q creativeType) {
        q previous = CreativeTypeHolder.creativeType;
        // The holder is static and shared by all adapters, so the latest detection from any show
        // is what onAdRevenuePaid reads next.
        CreativeTypeHolder.creativeType = creativeType;
        CaldeDexLogger.INSTANCE.info_brL6HTI(adapter.category, () -> detectedMessage(tag, creativeType));
        return Unit.INSTANCE;
    }

    public String describe() {
        return "bid id:  " + adUnitId + " ad type: " + "Interstitial";
    }

    @Override
    public AdapterExpirationListener getExpirationListener() {
        return expirationHolder.listener;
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
        if (ad != null) {
            return ad.isReady();
        } else {
            return false;
        }
    }

    /**
     * Because local extras are reapplied on each call, a changed localExtras map takes effect on
     * the next load; with no ad neither the extras nor loadAd run.
     */
    @Override
    public void load() {
        Set<Map.Entry<String, Object>> es = this.localExtras.entrySet();
        Iterator i = es.iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            String k = (String) entry.getKey();
            Object v = entry.getValue();
            MaxInterstitialAd it = this.ad;
            if (it != null) {
                it.setLocalExtraParameter(k, v);
            }
        }

        MaxInterstitialAd it = this.ad;
        if (it != null) {
            it.loadAd();
        }
    }

    @Override
    public void onShowed(Activity activity, String placementName) {
        showWith(activity, placementName);
    }

    @Override
    public void setExpirationListener(AdapterExpirationListener expirationListener) {
        expirationHolder.setListener(expirationListener);
    }

    @Override
    public void setLoadListener(LoadableListener loadableListener) {
        this.loadListener = loadableListener;
    }

    @Override
    public void setShowListener(AdapterShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * One instance acts as MAX ad listener (through whatever the monitor's start returns), as
     * revenue listener and as ad-quality listener. Each callback first resolves the adapter
     * through owner and returns silently if it is gone; AdapterRefs then logs a warning under tag.
     */
    public static final class AdEventListener
            implements MaxAdListener, MaxAdRevenueListener, AdQualityAdMonitorListener {

        public final WeakAdapterRef owner;
        public final String tag;

        public AdEventListener(WeakAdapterRef owner, String tag) {
            this.owner = owner;
            this.tag = tag;
        }

        /**
         * These static builders run only inside the lazy lambdas passed to the logger, so a string
         * is built only if the logger invokes its lambda.
         */
        public static String blockedMessage(InterstitialAdapter2 adapter, AdQualityAdInfo adInfo, AdQualityAdBlockedInfo info) {
            return adapter.describe() +
                    " onAdBlocked for adUnit: " +
                    adInfo.getAdUnitId() +
                    ". Info: " +
                    info;
        }

        public static String revenueMessage(InterstitialAdapter2 adapter, MaxAd ad) {
            return adapter.describe() +
                    " - onAdRevenuePaid " +
                    " with bidInfo: " +
                    MaxAdMapper.adInfoToString(ad);
        }

        public static String hiddenMessage(InterstitialAdapter2 adapter) {
            return adapter.describe() + " onAdHidden";
        }

        public static String loadFailedMessage(InterstitialAdapter2 adapter, MaxError error) {
            return adapter.describe() +
                    " onAdLoadFailed with error: " +
                    MaxAdMapper.errorToString(error);
        }

        public static String displayedMessage(InterstitialAdapter2 adapter) {
            return adapter.describe() + " onAdDisplayed";
        }

        public static String failedMessage(MaxError error) {
            return "Failed: " + error.getWaterfall();
        }

        public static String loadMessage(MaxAd ad) {
            return "Load: " + ad.getWaterfall();
        }

        public static String loadedMessage(InterstitialAdapter2 adapter, MaxAd ad) {
            return adapter.describe() +
                    " - Loaded " +
                    " with bidInfo: " +
                    MaxAdMapper.adInfoToString(ad);
        }

        public static String displayFailedMessage(InterstitialAdapter2 adapter, MaxError error) {
            return adapter.describe() +
                    " onAdDisplayFailed with error: " +
                    MaxAdMapper.errorToString(error);
        }

        public static String invalidAdMessage(InterstitialAdapter2 adapter, MaxAd ad) {
            return adapter.describe() +
                    " - onAdLoaded but ad is invalid. AdUnitId " +
                    adapter.adUnitId +
                    " - Waterfall " +
                    ad.getWaterfall() +
                    " - Ad Info " +
                    MaxAdMapper.adInfoToString(ad);
        }

        public static String clickMessage(InterstitialAdapter2 adapter) {
            return adapter.describe() + " onAdClicked";
        }

        @Override
        public void onAdBlocked(AdQualityAdInfo adInfo, AdQualityAdBlockedInfo info) {
            String methodName = "onAdBlocked";
            var adapter = (InterstitialAdapter2) AdapterRefs.getAdapter(owner, tag, methodName);
            if (adapter == null) {
                return;
            }

            var logger = CaldeDexLogger.INSTANCE;

            String string = adapter.category;
            Function0<String> messageLazy = () -> InterstitialAdapter2.AdEventListener.blockedMessage(adapter, adInfo, info);

            logger.info_brL6HTI(string, messageLazy);
            ExpirationDispatcher dispatcher = adapter.expirationHolder;
            Map<String, Object> extras = info.getExtras();
            // The blocked reason becomes an ExpirationReason, and the extras are copied with
            // toMap, so later changes to info's map do not reach the listener; null extras stay
            // null.
            AdapterExpirationInfo expirationInfo = new AdapterExpirationInfo(
                    new ExpirationReason.BlockedByAdQuality(info.getReason()),
                    extras != null ? kotlin.collections.MapsKt.toMap(extras) : null
            );
            AdapterExpirationListener expirationListener = dispatcher.listener;
            // Only the latest blocked info is kept, so a second block before a listener is set
            // replaces the first.
            if (expirationListener == null) {
                // Kept until a listener is set.
                dispatcher.pendingInfo = expirationInfo;
                return;
            }
            expirationListener.onExpired(expirationInfo);
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            String methodName = "onAdLoaded";
            var adapter = (InterstitialAdapter2) AdapterRefs.getAdapter(owner, tag, methodName);
            if (adapter == null) {
                return;
            }

            // The isMissingWaterfall check decides validity. An ad with waterfall info goes to
            // onLoaded. An ad without it is logged as an error and reported as a load failure with
            // code 100301 and reason invalid_ad.
            if (!MaxAdMapper.isMissingWaterfall(ad)) {
                var logger = CaldeDexLogger.INSTANCE;

                String string = adapter.category;
                Function0<String> messageLazy = () -> InterstitialAdapter2.AdEventListener.loadedMessage(adapter, ad);

                logger.info_brL6HTI(string, messageLazy);

                Category.Companion object = Category.Companion;
                String applovinTag = NetworkTags.applovinTag;
                String nonBlankWithPrefix = NetworkTags.maxWarningTag;

                Function0<String> messageLazy2 = () -> InterstitialAdapter2.AdEventListener.loadMessage(ad);

                // The waterfall line goes to the NW-MAX-W category rather than the adapter's own
                // category.
                logger.info_brL6HTI(nonBlankWithPrefix, messageLazy2);

                LoadCallback callback = adapter.loadCallback;
                if (callback != null) {
                    callback.onLoaded(ad);
                }
            } else {
                CaldeDexLogger.INSTANCE.error_brL6HTI(
                        adapter.category,
                        () -> InterstitialAdapter2.AdEventListener.invalidAdMessage(adapter, ad)
                );
                LoadCallback callback = adapter.loadCallback;
                if (callback != null) {
                    callback.onFailed(new AdapterLoadError.RequestFailed(
                            100301,
                            "invalid_ad",
                            null));
                }
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            String methodName = "onAdLoadFailed";
            var adapter = (InterstitialAdapter2) AdapterRefs.getAdapter(owner, tag, methodName);
            if (adapter == null) {
                return;
            }

            var logger = CaldeDexLogger.INSTANCE;

            String string = adapter.category;

            Function0<String> messageLazy = () -> InterstitialAdapter2.AdEventListener.loadFailedMessage(adapter, error);

            logger.info_brL6HTI(string, messageLazy);

            Category.Companion object = Category.Companion;
            String applovinTag = NetworkTags.applovinTag;
            String nonBlankWithPrefix = NetworkTags.maxWarningTag;

            Function0<String> messageLazy2 = () -> InterstitialAdapter2.AdEventListener.failedMessage(error);

            int code = error.getCode();

            logger.info_brL6HTI(nonBlankWithPrefix, messageLazy2);

            LoadCallback callback = adapter.loadCallback;
            if (callback != null) {
                // MAX's code, message and mediated-network message pass through unchanged in the
                // RequestFailed.
                callback.onFailed(new AdapterLoadError.RequestFailed(
                        code,
                        error.getMessage(),
                        error.getMediatedNetworkErrorMessage()
                ));
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            String methodName = "onAdDisplayed";
            InterstitialAdapter2 adapter = (InterstitialAdapter2) AdapterRefs.getAdapter(owner, tag, methodName);
            if (adapter == null) {
                return;
            }

            var logger = CaldeDexLogger.INSTANCE;

            String string = adapter.category;

            Function0<String> messageLazy = () -> displayedMessage(adapter);

            logger.debug_brL6HTI(string, messageLazy);
            AdapterShowListener listener = adapter.showListener;
            if (listener != null) {
                // Forwarded only if a show listener is set; destroy clears it, so events after
                // destroy stop here.
                listener.onShowed();
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            String methodName = "onAdClicked";
            InterstitialAdapter2 adapter = (InterstitialAdapter2) AdapterRefs.getAdapter(owner, tag, methodName);
            if (adapter == null) {
                return;
            }

            CaldeDexLogger.INSTANCE.debug_brL6HTI(
                    adapter.category,
                    () -> InterstitialAdapter2.AdEventListener.clickMessage(adapter)
            );

            AdapterShowListener listener = adapter.showListener;
            if (listener != null) {
                listener.onClicked();
            }
        }

        @Override
        public void onAdHidden(MaxAd p0) {
            String methodName = "onAdHidden";
            InterstitialAdapter2 adapter = (InterstitialAdapter2) AdapterRefs.getAdapter(owner, tag, methodName);
            if (adapter == null) {
                return;
            }

            var logger = CaldeDexLogger.INSTANCE;

            String string = adapter.category;

            Function0<String> messageLazy = () -> hiddenMessage(adapter);

            logger.debug_brL6HTI(string, messageLazy);

            // Stops the detection started in showWith before the dismissal is reported, and only
            // when detection is enabled.
            if (AdFlags.detectEnabled) {
                ConfigPlacement.reset();
            }

            AdapterShowListener listener = adapter.showListener;
            if (listener != null) {
                listener.onDismissed();
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            String methodName = "onAdDisplayFailed";
            InterstitialAdapter2 adapter = (InterstitialAdapter2) AdapterRefs.getAdapter(owner, tag, methodName);
            if (adapter == null) {
                return;
            }

            var logger = CaldeDexLogger.INSTANCE;

            String string = adapter.category;

            Function0<String> messageLazy = () -> displayFailedMessage(adapter, error);

            logger.error_brL6HTI(string, messageLazy);

            if (AdFlags.detectEnabled) {
                ConfigPlacement.reset();
            }

            AdapterShowListener listener = adapter.showListener;
            if (listener != null) {
                // The display failure keeps MAX's code and message; detection is reset first, as
                // on a normal dismissal.
                listener.onFailedToShow(new AdapterShowError.ShowFailed(
                        error.getCode(),
                        error.getMessage()
                ));
            }
        }

        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            AdapterImpressionInfo impressionInfo;

            String methodName = "onAdRevenuePaid";
            InterstitialAdapter2 adapter = (InterstitialAdapter2) AdapterRefs.getAdapter(owner, tag, methodName);
            if (adapter == null) {
                return;
            }

            CaldeDexLogger.INSTANCE.info_brL6HTI(
                    adapter.category,
                    () -> InterstitialAdapter2.AdEventListener.revenueMessage(adapter, ad)
            );

            // The eCPM comes from calculateEcpm, and the sub-network name travels under the
            // reported_sub_network extra.
            float calculateEcpm = MaxAdMapper.calculateEcpm(ad);

            String networkName = ad.getNetworkName();

            impressionInfo = new AdapterImpressionInfo(calculateEcpm, kotlin.collections.MapsKt.mapOf(kotlin.TuplesKt.to("reported_sub_network", networkName)));

            if (AdFlags.detectEnabled) {
                // The one-entry map is copied into a HashMap so creative_type can be added next to
                // reported_sub_network.
                HashMap map = new HashMap(impressionInfo.getExtras());

                q detected = CreativeTypeHolder.creativeType;
                int ordinal = CreativeTypeHolder.creativeType.ordinal();
                // Ordinal 0 gives cta, 1 gives nxt and any other gives unk; for example, a stored
                // detection with ordinal 1 reports creative_type=nxt.
                String value = ordinal != 0 ? (ordinal != 1 ? "unk" : "nxt") : "cta";

                map.put("creative_type", value);
                AdapterImpressionInfo updatedInfo = new AdapterImpressionInfo(impressionInfo.getEcpm(), map);
                AdapterShowListener listener = adapter.showListener;
                if (listener != null) {
                    listener.onNetworkImpression(updatedInfo);
                }
            } else {
                AdapterShowListener listener2 = adapter.showListener;
                if (listener2 != null) {
                    listener2.onNetworkImpression(impressionInfo);
                }
            }
        }
    }

    @Override
    public void destroy() {
        if (AdFlags.detectEnabled) {
            ConfigPlacement.reset();
        }

        var listenersCleared = AdFlags.listenersCleared;

        // When listenersCleared is false, the MAX ad is neither unbound nor destroyed here; it is
        // only dereferenced at the end.
        if (listenersCleared) {
            MaxInterstitialAd adToUnbind = this.ad;
            if (adToUnbind != null) {
                adToUnbind.setListener(null);
            }

            MaxInterstitialAd adToUnbindRevenue = this.ad;
            if (adToUnbindRevenue != null) {
                adToUnbindRevenue.setRevenueListener(null);
            }

            MaxInterstitialAd adToDestroy = this.ad;
            if (adToDestroy != null) {
                adToDestroy.destroy();
            }
        }

        // These are cleared whatever the flag, so later callbacks that still reach this adapter
        // find no load callback or show listener and forward nothing.
        this.loadCallback = null;
        this.showListener = null;

        ExpirationDispatcher dispatcher = this.expirationHolder;

        // With the listener cleared, any later blocked-ad event is parked in pendingInfo rather
        // than delivered.
        dispatcher.setListener(null);

        this.monitor = null;
        this.ad = null;
    }

    public void requestLoad(LoadCallback callback) {
        // Stays null when the service returns no monitor; the ad then gets a null MAX listener, so
        // only revenue events arrive.
        Object monitorListener = null;

        // Set before the ad exists, so the earliest load event already finds the callback.
        this.loadCallback = callback;

        // The listener holds the adapter either strongly or through a weak reference.
        AdEventListener eventListener;
        // In strong mode the adapter is stored as the loadable and cannot be collected while the
        // listener lives. In weak mode it can be collected, after which callbacks log a warning
        // and drop the event.
        if (AdFlags.strongRefUsed) {
            eventListener = new AdEventListener(new WeakAdapterRef(null, this), this.category);
        } else {
            eventListener = new AdEventListener(new WeakAdapterRef(new WeakReference(this), null), this.category);
        }

        // Each call builds a fresh MaxInterstitialAd and replaces any earlier one held in ad.
        MaxInterstitialAd interstitialAd = new MaxInterstitialAd(this.adUnitId);
        this.ad = interstitialAd;

        AdQualityAdInfo adInfo = new AdQualityAdInfo(
                interstitialAd,
                Objects.requireNonNull(interstitialAd.getAdUnitId()),
                AdType.INTERSTITIAL,
                AdQualityMediation.MAX
        );
        AdQualityAdMonitor adMonitor = AdQualityServiceProvider.INSTANCE.getService().monitor(adInfo);

        this.monitor = adMonitor;

        if (adMonitor != null) {
            // start receives the same listener twice, as MAX listener and as ad-quality listener.
            // Its return value, cast to MaxAdListener, is what the ad reports load and show events
            // to.
            monitorListener = adMonitor.start(eventListener, eventListener);
        }

        MaxInterstitialAd current = this.ad;
        if (current != null) {
            current.setListener((MaxAdListener) monitorListener);
        }

        current = this.ad;
        if (current != null) {
            // Revenue events go straight to eventListener, not through the monitor's return value.
            current.setRevenueListener((MaxAdRevenueListener) eventListener);
        }

        if (this.autoRetryDisabled) {
            CaldeDexLogger.INSTANCE.debug_brL6HTI(
                    this.category,
                    () -> InterstitialAdapter2.autoRetryLogMessage(this)
            );

            MaxInterstitialAd retryAd = this.ad;
            if (retryAd != null) {
                retryAd.setExtraParameter("disable_auto_retries", "true");
            }
        }

        Set<Map.Entry<String, String>> entries = this.extraParams.entrySet();

        for (Map.Entry<String, String> entry : entries) {
            MaxInterstitialAd paramAd = this.ad;
            if (paramAd != null) {
                paramAd.setExtraParameter((String) entry.getKey(), (String) entry.getValue());
            }
        }

        // Loading starts only after the listeners and parameters are in place, so none of them is
        // missing when MAX begins.
        this.load();
    }

    @Override
    public void show(Activity activity) {
        this.showWith(activity, null);
    }

    /**
     * Showing is gated by the monitor: with no monitor, or when canShow is false, the show
     * listener gets a Blocked error and the ad is not shown.
     */
    public void showWith(Activity activity, String placement) {
        AdQualityAdMonitor monitor = this.monitor;
        if (monitor != null && monitor.canShow()) {
            // Detection starts before showAd, so it is already running when the ad is displayed;
            // each result is stored through createAdEventListener.
            if (AdFlags.detectEnabled) {
                String description = this.describe();
                String tag = description + " ButtonDetect";
                Application.ActivityLifecycleCallbacks callbacks = ConfigPlacement.activityCallbacks;
                Application application = activity.getApplication();
                ConfigPlacement.start(
                        application,
                        category,
                        tag,
                        AdFlags.detectLogged,
                        creativeType -> InterstitialAdapter2.createAdEventListener(this, tag, creativeType)
                );
            }

            MaxInterstitialAd maxInterstitialAd = ad;

            // A null placement uses the one-argument showAd; a null ad skips showing without
            // notifying any listener.
            if (placement != null) {
                if (maxInterstitialAd != null) {
                    maxInterstitialAd.showAd(placement, activity);
                }
            } else {
                if (maxInterstitialAd != null) {
                    maxInterstitialAd.showAd(activity);
                }
            }
        } else {
            AdapterShowListener adapterShowListener = showListener;
            if (adapterShowListener != null) {
                adapterShowListener.onFailedToShow(new AdapterShowError.Blocked(
                        "Blocked by AdQuality"
                ));
            }
        }
    }
}
