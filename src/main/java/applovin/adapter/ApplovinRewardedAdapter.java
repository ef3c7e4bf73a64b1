/*
 * Drives one AppLovin MAX rewarded ad unit for the mediation layer. prepare claims the ad unit in
 * the static registry, builds the MaxRewardedAd, wraps its listener through an AdQuality monitor,
 * applies extra parameters and starts the first load. MaxAdListener2 gets each SDK callback, finds
 * its adapter through a WeakAdapterRef and forwards load results to loadCallback, show events to
 * showListener, rewards to rewardListener and AdQuality blocks to the expiration relay. prepare
 * must run before show, isReady or load can do anything. CreativeTypeHolder and ConfigPlacement
 * are shared by all instances.
 */
package applovin.adapter;

import android.app.Activity;
import android.app.Application;


import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo;
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdInfo;
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdMonitor;
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdMonitorListener;
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityMediation;
import com.drabenex.caldedex.core.domain.adquality.domain.service.AdQualityService;
import com.drabenex.caldedex.core.domain.adquality.infrastructure.service.AdQualityServiceProvider;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.ExpirationReason;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.caldedex.core.domain.mediation.adapters.Expirable;
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable;
import com.drabenex.caldedex.core.domain.mediation.adapters.Rewardable;
import com.drabenex.caldedex.core.domain.mediation.adapters.Showable;
import com.drabenex.caldedex.core.domain.mediation.adapters.ShowableFromAdSpace;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.caldedex.core.domain.rewarded.RewardListener;
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType;
import com.drabenex.caldedex.core.utils.logging.Category;
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger;
import com.drabenex.caldedex.mediation.applovin.internal.q;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;

public final class ApplovinRewardedAdapter implements Showable, Loadable, Rewardable, ShowableFromAdSpace, Expirable {
   /**
    * Shared by every rewarded adapter in the process and keyed by adUnitId; prepare refuses an
    * adapter whenever register returns false for its id.
    */
   public static final PreloadedAdRegistry registry = new PreloadedAdRegistry();
   public MaxRewardedAd maxAd;
   public RewardListener rewardListener;
   public LoadableListener loadListener;
   public AdapterShowListener showListener;
   /**
    * Set by prepare and fed the raw result of each load, separately from loadListener, which this
    * class only stores and returns.
    */
   public LoadCallback loadCallback;
   /**
    * Null until prepare gets it from the AdQuality service; showAdInternal blocks the show while
    * it is null or refuses.
    */
   public AdQualityAdMonitor adMonitor;
   public final String adUnitId;
   public final String logTag;
   public final Map<String, Object> localExtras;
   public final boolean disableAutoRetry;
   public final Map<String, String> extraParameters;
   /**
    * Holds an AdQuality expiration until an expiration listener is attached, so a block reported
    * early still reaches the later listener.
    */
   public final ExpirationDispatcher expirationRelay;

   public ApplovinRewardedAdapter(
         final String adUnitId,
         final String logTag,
         final Map<String, Object> localExtras,
         final boolean disableAutoRetry,
         final Map<String, String> extraParameters) {
      // Each getClass call throws NullPointerException for a null argument, so every string and
      // map field is non-null afterwards.
      adUnitId.getClass();
      logTag.getClass();
      localExtras.getClass();
      extraParameters.getClass();
      this.adUnitId = adUnitId;
      this.logTag = logTag;
      this.localExtras = localExtras;
      this.disableAutoRetry = disableAutoRetry;
      this.extraParameters = extraParameters;
      this.expirationRelay = new ExpirationDispatcher();
   }

   /**
    * Message builders like this one are handed to the logger inside lambdas rather than as built
    * strings.
    */
   public static final String alreadyLoadedMessage(final ApplovinRewardedAdapter adapter) {
      return adapter.describeBid().concat(" already loaded");
   }

   public static final String detectedMessage(final String logPrefix, final q creativeType) {
      return logPrefix + " - Detected: " + creativeType;
   }

   /**
    * Returns Unit so it can serve as the Kotlin callback given to ConfigPlacement.start. The
    * stored value is static, so the most recent record from any adapter is what later revenue
    * events read.
    */
   public static final Unit recordCreativeType(final ApplovinRewardedAdapter adapter, final String logPrefix, final q type) {
      type.getClass();
      q prev = CreativeTypeHolder.creativeType;
      CreativeTypeHolder.creativeType = type;
      CaldeDexLogger.INSTANCE.info_brL6HTI(adapter.logTag, () -> detectedMessage(logPrefix, type));
      return Unit.INSTANCE;
   }

   public static final String disableAutoRetryMessage(final ApplovinRewardedAdapter adapter) {
      return adapter.describeBid().concat(" - Disabling auto retry");
   }

   public final String describeBid() {
      // For adUnitId "abc" this yields "Bid id:  abc ad type: Rewarded", with two spaces after the
      // colon. Every log message of this class starts with it.
      return "Bid id:  " + this.adUnitId + " ad type: Rewarded";
   }

   @Override
   public final void destroy() {
      // Stops the button detection that showAdInternal may have started before the adapter lets go
      // of its ad.
      if (AdFlags.detectEnabled) {
         ConfigPlacement.reset();
      }

      // Frees the ad unit so a new adapter can prepare for the same adUnitId.
      registry.unregister(this.adUnitId, this);
      // SDK listeners are detached only when this flag is set; otherwise the MaxRewardedAd keeps
      // its listener and revenue listener after destroy.
      if (AdFlags.listenersCleared) {
         MaxRewardedAd ad = this.maxAd;
         if (ad != null) {
            ad.setListener(null);
         }

         MaxRewardedAd sameAd = this.maxAd;
         if (sameAd != null) {
            sameAd.setRevenueListener(null);
         }
      }

      // Because maxAd ends up null, later load calls do nothing and isReady returns false.
      // setListener(null) on the relay keeps any pending expiration.
      this.loadCallback = null;
      this.showListener = null;
      this.rewardListener = null;
      this.expirationRelay.setListener(null);
      this.adMonitor = null;
      this.maxAd = null;
   }

   public final void prepare(final LoadCallback callback) {
      this.loadCallback = callback;
      // A false result means the ad unit is taken. The caller gets RequestFailed with
      // "ALREADY_LOADED", and no SDK object is created or loaded.
      if (!registry.register(this.adUnitId, this)) {
         CaldeDexLogger.INSTANCE.error_brL6HTI(this.logTag, () -> alreadyLoadedMessage(this));
         callback.onLoadFailed(new AdapterLoadError.RequestFailed(null, "ALREADY_LOADED", null));
         return;
      }

      Object started = null;
      // The listener holds the adapter either strongly or through a weak reference, depending on the config
      MaxAdListener2 wrapper = new MaxAdListener2(AdFlags.strongRefUsed
            ? new WeakAdapterRef(null, this)
            : new WeakAdapterRef(new WeakReference<>(this), null), this.logTag);
      // The SDK object is looked up by this ad unit id and stored before any listener is attached.
      MaxRewardedAd instance = MaxRewardedAd.getInstance(this.adUnitId);
      this.maxAd = instance;
      AdQualityService service = AdQualityServiceProvider.INSTANCE.getService();
      AdQualityAdMonitor monitor = service.monitor(new AdQualityAdInfo(instance,
            Objects.requireNonNull(instance.getAdUnitId()), AdType.REWARDED, AdQualityMediation.MAX));
      this.adMonitor = monitor;
      if (monitor != null) {
         // start receives the wrapper in both roles, and its return value, not the wrapper itself,
         // becomes the SDK ad listener below.
         started = monitor.start(wrapper, wrapper);
      }

      // When the service returns no monitor, started stays null, this throws NullPointerException
      // and prepare stops before loading.
      MaxRewardedAdListener listener = (MaxRewardedAdListener) Objects.requireNonNull(started);
      MaxRewardedAd ad = this.maxAd;
      if (ad != null) {
         ad.setListener(listener);
      }

      ad = this.maxAd;
      if (ad != null) {
         // Revenue events skip the monitor and reach the wrapper directly.
         ad.setRevenueListener(wrapper);
      }

      if (this.disableAutoRetry) {
         CaldeDexLogger.INSTANCE.debug_brL6HTI(this.logTag, () -> disableAutoRetryMessage(this));
         ad = this.maxAd;
         if (ad != null) {
            // Set before the caller's extraParameters are applied, so an entry in that map with
            // the same key replaces this value.
            ad.setExtraParameter("disable_auto_retries", "true");
         }
      }

      for (Map.Entry<String, String> entry : this.extraParameters.entrySet()) {
         String key = entry.getKey();
         String value = entry.getValue();
         MaxRewardedAd current = this.maxAd;
         if (current != null) {
            current.setExtraParameter(key, value);
         }
      }

      // The first load starts here; its result comes back later through MaxAdListener2 and
      // loadCallback.
      this.load();
   }

   @Override
   public final void load() {
      // Local extras are applied again before every loadAd, so a direct load call after prepare
      // sends them again.
      for (Map.Entry<String, Object> entry : this.localExtras.entrySet()) {
         String key = entry.getKey();
         Object value = entry.getValue();
         MaxRewardedAd ad = this.maxAd;
         if (ad != null) {
            ad.setLocalExtraParameter(key, value);
         }
      }

      // Before prepare or after destroy, maxAd is null and no request is made.
      MaxRewardedAd ad = this.maxAd;
      if (ad != null) {
         ad.loadAd();
      }
   }

   @Override
   public final void show(Activity activity) {
      activity.getClass();
      this.showAdInternal(activity, null);
   }

   @Override
   public final void onShowed(Activity activity, String placement) {
      activity.getClass();
      placement.getClass();
      this.showAdInternal(activity, placement);
   }

   /**
    * Shows only when an AdQuality monitor exists and canShow returns true. Otherwise showListener
    * receives a Blocked error and the SDK is never called.
    */
   public final void showAdInternal(Activity activity, String placement) {
      AdQualityAdMonitor monitor = this.adMonitor;
      if (monitor != null && monitor.canShow()) {
         // Button detection starts just before the ad shows and stores each detected creative type
         // for the later revenue event.
         if (AdFlags.detectEnabled) {
            String logPrefix = this.describeBid().concat(" ButtonDetect");
            Application.ActivityLifecycleCallbacks callbacks = ConfigPlacement.activityCallbacks;
            Application application = activity.getApplication();
            application.getClass();
            ConfigPlacement.start(application, this.logTag, logPrefix, AdFlags.detectLogged,
                  creativeType -> recordCreativeType(this, logPrefix, creativeType));
         }

         MaxRewardedAd ad = this.maxAd;
         // A null placement, as passed by show, uses the SDK call without a placement; onShowed
         // always passes a non-null one.
         if (placement != null) {
            if (ad != null) {
               ad.showAd(placement, activity);
            }
         } else if (ad != null) {
            ad.showAd(activity);
         }
      } else {
         AdapterShowListener listener = this.showListener;
         if (listener != null) {
            listener.onFailedToShow(new AdapterShowError.Blocked("Blocked by AdQuality"));
         }
      }
   }

   @Override
   public final boolean isReady() {
      MaxRewardedAd ad = this.maxAd;
      if (ad != null) {
         // True only after prepare created the SDK object and that object reports a loaded ad.
         return ad.isReady();
      }
      return false;
   }

   @Override
   public final LoadableListener getLoadListener() {
      return this.loadListener;
   }

   @Override
   public final void setLoadListener(LoadableListener listener) {
      this.loadListener = listener;
   }

   @Override
   public final AdapterShowListener getShowListener() {
      return this.showListener;
   }

   @Override
   public final void setShowListener(AdapterShowListener listener) {
      this.showListener = listener;
   }

   @Override
   public final AdapterExpirationListener getExpirationListener() {
      return this.expirationRelay.listener;
   }

   @Override
   public final void setExpirationListener(AdapterExpirationListener listener) {
      this.expirationRelay.setListener(listener);
   }

   @Override
   public final RewardListener getRewardListener() {
      return this.rewardListener;
   }

   @Override
   public final void setRewardListener(RewardListener listener) {
      this.rewardListener = listener;
   }

   /**
    * onLoadFailed comes from prepare when the ad unit is taken, from onAdLoadFailed, and from
    * onAdLoaded for an invalid ad. onLoaded comes only from a valid onAdLoaded.
    */
   public interface LoadCallback {
      void onLoadFailed(AdapterLoadError.RequestFailed error);

      void onLoaded(MaxAd ad);
   }

   /**
    * Every callback first resolves its adapter with AdapterRefs.getAdapter, passing its own name,
    * and does nothing when that returns null.
    */
   public static final class MaxAdListener2 implements MaxRewardedAdListener, MaxAdRevenueListener, AdQualityAdMonitorListener {
      public final WeakAdapterRef ownerRef;
      /**
       * prepare passes the adapter's logTag here.
       */
      public final String ownerId;

      public MaxAdListener2(WeakAdapterRef ownerRef, String ownerId) {
         ownerId.getClass();
         this.ownerRef = ownerRef;
         this.ownerId = ownerId;
      }

      @Override
      public final void onAdBlocked(AdQualityAdInfo adInfo, final AdQualityAdBlockedInfo adQualityAdBlockedInfo) {
         adInfo.getClass();
         adQualityAdBlockedInfo.getClass();
         ApplovinRewardedAdapter adapter = (ApplovinRewardedAdapter) AdapterRefs.getAdapter(this.ownerRef, this.ownerId, "onAdBlocked");
         if (adapter != null) {
            CaldeDexLogger.INSTANCE.info_brL6HTI(adapter.logTag, () -> blockedMessage(adapter, adInfo, adQualityAdBlockedInfo));
            Map<String, Object> extras = adQualityAdBlockedInfo.getExtras();
            // The block reason becomes a BlockedByAdQuality expiration; the extras are copied with
            // toMap when present and left null otherwise.
            AdapterExpirationInfo expirationInfo = new AdapterExpirationInfo(
                  new ExpirationReason.BlockedByAdQuality(adQualityAdBlockedInfo.getReason()),
                  extras != null ? kotlin.collections.MapsKt.toMap(extras) : null);
            // If no expiration listener is set yet, the relay stores this info and hands it to the
            // next listener attached.
            adapter.expirationRelay.onExpired(expirationInfo);
         }
      }

      @Override
      public final void onAdClicked(MaxAd ad) {
         ad.getClass();
         ApplovinRewardedAdapter adapter = (ApplovinRewardedAdapter) AdapterRefs.getAdapter(this.ownerRef, this.ownerId, "onAdClicked");
         if (adapter != null) {
            CaldeDexLogger.INSTANCE.debug_brL6HTI(adapter.logTag, () -> clickedMessage(adapter));
            AdapterShowListener listener = adapter.showListener;
            if (listener != null) {
               listener.onClicked();
            }
         }
      }

      @Override
      public final void onAdDisplayed(MaxAd ad) {
         ad.getClass();
         ApplovinRewardedAdapter adapter = (ApplovinRewardedAdapter) AdapterRefs.getAdapter(this.ownerRef, this.ownerId, "onAdDisplayed");
         if (adapter != null) {
            CaldeDexLogger.INSTANCE.debug_brL6HTI(adapter.logTag, () -> displayedMessage(adapter));
            AdapterShowListener listener = adapter.showListener;
            if (listener != null) {
               listener.onShowed();
            }
         }
      }

      @Override
      public final void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
         ad.getClass();
         error.getClass();
         ApplovinRewardedAdapter adapter = (ApplovinRewardedAdapter) AdapterRefs.getAdapter(this.ownerRef, this.ownerId, "onAdDisplayFailed");
         if (adapter != null) {
            CaldeDexLogger.INSTANCE.error_brL6HTI(adapter.logTag, () -> displayFailedMessage(adapter, error));
            // Display failure and dismissal both end the show, so both stop button detection and
            // release the ad unit before telling the show listener.
            if (AdFlags.detectEnabled) {
               ConfigPlacement.reset();
            }

            ApplovinRewardedAdapter.registry.unregister(adapter.adUnitId, adapter);
            AdapterShowListener listener = adapter.showListener;
            if (listener != null) {
               // The SDK error code and message are passed on unchanged.
               listener.onFailedToShow(new AdapterShowError.ShowFailed(error.getCode(), error.getMessage()));
            }
         }
      }

      @Override
      public final void onAdHidden(MaxAd ad) {
         ad.getClass();
         ApplovinRewardedAdapter adapter = (ApplovinRewardedAdapter) AdapterRefs.getAdapter(this.ownerRef, this.ownerId, "onAdHidden");
         if (adapter != null) {
            CaldeDexLogger.INSTANCE.debug_brL6HTI(adapter.logTag, () -> hiddenMessage(adapter));
            if (AdFlags.detectEnabled) {
               ConfigPlacement.reset();
            }

            ApplovinRewardedAdapter.registry.unregister(adapter.adUnitId, adapter);
            AdapterShowListener listener = adapter.showListener;
            if (listener != null) {
               listener.onDismissed();
            }
         }
      }

      @Override
      public final void onAdLoadFailed(final String adUnitId, final MaxError error) {
         adUnitId.getClass();
         error.getClass();
         ApplovinRewardedAdapter adapter = (ApplovinRewardedAdapter) AdapterRefs.getAdapter(this.ownerRef, this.ownerId, "onAdLoadFailed");
         if (adapter != null) {
            CaldeDexLogger logger = CaldeDexLogger.INSTANCE;
            logger.info_brL6HTI(adapter.logTag, () -> loadFailedMessage(adapter, error));
            Category.Companion companion = Category.Companion;
            String applovinTag = NetworkTags.applovinTag;
            companion.getClass();
            // A second log line goes to the MAX warning tag and carries the waterfall from the
            // error.
            logger.info_brL6HTI(NetworkTags.maxWarningTag, () -> failedWaterfallMessage(error));
            // Released before the callback runs, so the callback may prepare another adapter for
            // the same ad unit.
            ApplovinRewardedAdapter.registry.unregister(adapter.adUnitId, adapter);
            LoadCallback callback = adapter.loadCallback;
            if (callback != null) {
               // Carries the SDK code, the SDK message and the mediated network's error message.
               callback.onLoadFailed(new AdapterLoadError.RequestFailed(error.getCode(), error.getMessage(), error.getMediatedNetworkErrorMessage()));
            }
         }
      }

      @Override
      public final void onAdLoaded(final MaxAd ad) {
         ad.getClass();
         ApplovinRewardedAdapter adapter = (ApplovinRewardedAdapter) AdapterRefs.getAdapter(this.ownerRef, this.ownerId, "onAdLoaded");
         if (adapter != null) {
            // When MaxAdMapper.isMissingWaterfall returns true, the load counts as failed with
            // code 100301 and "invalid_ad", and onLoaded is not called.
            if (MaxAdMapper.isMissingWaterfall(ad)) {
               CaldeDexLogger.INSTANCE.error_brL6HTI(adapter.logTag, () -> invalidAdMessage(adapter, ad));
               LoadCallback callback = adapter.loadCallback;
               if (callback != null) {
                  callback.onLoadFailed(new AdapterLoadError.RequestFailed(Integer.valueOf(100301), "invalid_ad", null));
               }
            } else {
               CaldeDexLogger logger = CaldeDexLogger.INSTANCE;
               logger.info_brL6HTI(adapter.logTag, () -> loadedBidMessage(adapter, ad));
               Category.Companion companion = Category.Companion;
               String applovinTag = NetworkTags.applovinTag;
               companion.getClass();
               logger.info_brL6HTI(NetworkTags.maxWarningTag, () -> loadedWaterfallMessage(ad));
               // The registry entry is kept after a successful load, so the ad unit stays taken
               // until the ad is hidden, fails to show or the adapter is destroyed.
               LoadCallback callback = adapter.loadCallback;
               if (callback != null) {
                  callback.onLoaded(ad);
               }
            }
         }
      }

      @Override
      public final void onAdRevenuePaid(final MaxAd ad) {
         ad.getClass();
         ApplovinRewardedAdapter adapter = (ApplovinRewardedAdapter) AdapterRefs.getAdapter(this.ownerRef, this.ownerId, "onAdRevenuePaid");
         if (adapter != null) {
            CaldeDexLogger logger = CaldeDexLogger.INSTANCE;
            logger.info_brL6HTI(adapter.logTag, () -> revenuePaidMessage(adapter, ad));
            // The eCPM comes from MaxAdMapper.calculateEcpm. The extras hold one entry,
            // reported_sub_network, set to the ad's network name.
            AdapterImpressionInfo impression = new AdapterImpressionInfo(MaxAdMapper.calculateEcpm(ad),
                  kotlin.collections.MapsKt.mapOf(kotlin.TuplesKt.to("reported_sub_network", ad.getNetworkName())));
            if (AdFlags.detectEnabled) {
               // Copied into a HashMap because the single-entry map from mapOf cannot take another
               // key.
               HashMap updated = new HashMap(impression.getExtras());
               int ordinal = CreativeTypeHolder.creativeType.ordinal();
               // The ordinal of the last recorded creative type picks the value: 0 gives "cta", 1
               // gives "nxt", and anything else gives "unk". With ordinal 1, the extras become
               // reported_sub_network plus creative_type=nxt.
               updated.put("creative_type", ordinal != 0 ? ordinal != 1 ? "unk" : "nxt" : "cta");
               logger.debug_brL6HTI(adapter.logTag, () -> revenueExtrasMessage(adapter, updated));
               AdapterShowListener listener = adapter.showListener;
               if (listener != null) {
                  // The same eCPM is sent, with the merged extras in place of the original ones.
                  listener.onNetworkImpression(new AdapterImpressionInfo(impression.getEcpm(), updated));
               }
            } else {
               AdapterShowListener listener = adapter.showListener;
               if (listener != null) {
                  listener.onNetworkImpression(impression);
               }
            }
         }
      }

      @Override
      public final void onUserRewarded(MaxAd ad, MaxReward reward) {
         ad.getClass();
         reward.getClass();
         ApplovinRewardedAdapter adapter = (ApplovinRewardedAdapter) AdapterRefs.getAdapter(this.ownerRef, this.ownerId, "onUserRewarded");
         if (adapter != null) {
            CaldeDexLogger.INSTANCE.debug_brL6HTI(adapter.logTag, () -> rewardedMessage(adapter));
            RewardListener listener = adapter.rewardListener;
            if (listener != null) {
               // Only the event is forwarded; the MaxReward object is checked for null but none of
               // its values is passed on.
               listener.onEarnReward();
            }
         }
      }

      public static final String blockedMessage(final ApplovinRewardedAdapter adapter, final AdQualityAdInfo adInfo, final AdQualityAdBlockedInfo adQualityAdBlockedInfo) {
         return adapter.describeBid() + " onAdBlocked for adUnit: " + adInfo.getAdUnitId() + ". Info: " + adQualityAdBlockedInfo;
      }

      public static final String clickedMessage(final ApplovinRewardedAdapter adapter) {
         return adapter.describeBid().concat(" onAdClicked");
      }

      public static final String displayedMessage(final ApplovinRewardedAdapter adapter) {
         return adapter.describeBid().concat(" onAdDisplayed");
      }

      public static final String displayFailedMessage(final ApplovinRewardedAdapter adapter, final MaxError error) {
         return adapter.describeBid() + " onAdDisplayFailed with error: " + MaxAdMapper.errorToString(error);
      }

      public static final String hiddenMessage(final ApplovinRewardedAdapter adapter) {
         return adapter.describeBid().concat(" onAdHidden");
      }

      public static final String loadFailedMessage(final ApplovinRewardedAdapter adapter, final MaxError error) {
         return adapter.describeBid() + " onAdLoadFailed with error: " + MaxAdMapper.errorToString(error);
      }

      public static final String invalidAdMessage(final ApplovinRewardedAdapter adapter, final MaxAd ad) {
         // Includes the ad unit id, the waterfall and MaxAdMapper's ad description, so an invalid
         // load can be traced.
         return adapter.describeBid() + " - Loaded but ad is invalid. AdUnitId " + adapter.adUnitId + " - Waterfall " + ad.getWaterfall()
               + " - Ad Info " + MaxAdMapper.adInfoToString(ad);
      }

      public static final String loadedBidMessage(final ApplovinRewardedAdapter adapter, final MaxAd ad) {
         return adapter.describeBid() + " - Loaded  with bidInfo: " + MaxAdMapper.adInfoToString(ad);
      }

      public static final String loadedWaterfallMessage(final MaxAd ad) {
         return "Load: " + ad.getWaterfall();
      }

      public static final String failedWaterfallMessage(final MaxError error) {
         return "Failed: " + error.getWaterfall();
      }

      public static final String revenuePaidMessage(final ApplovinRewardedAdapter adapter, final MaxAd ad) {
         return adapter.describeBid() + " - onAdRevenuePaid  with bidInfo: " + MaxAdMapper.adInfoToString(ad);
      }

      /**
       * Prints the merged map, creative_type included.
       */
      public static final String revenueExtrasMessage(final ApplovinRewardedAdapter adapter, final HashMap updated) {
         return adapter.describeBid() + " onAdRevenuePaid mergedExtras: " + updated;
      }

      public static final String rewardedMessage(final ApplovinRewardedAdapter adapter) {
         return adapter.describeBid().concat(" onUserRewarded");
      }
   }
}
