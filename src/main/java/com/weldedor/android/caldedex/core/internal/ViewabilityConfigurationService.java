/*
 * Keeps viewability configs in a static map keyed by strings and picks one for an ad request by
 * going from specific keys to general ones. It then decides whether SDK impressions are used,
 * based on the network and on feature toggles. If so, it returns a copy of the chosen config with
 * that flag set to true. track replaces the whole map, and the resolve methods read whatever map
 * was stored last.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType;
import com.drabenex.caldedex.core.utils.CaldeDexToggles;
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.NotNull;

public final class ViewabilityConfigurationService {
   public ViewabilityConfigurationService() {
      Map<String, LoadInfo> configurations = ViewabilityConfigStore.configurations;
   }

   public static final String describeConfigurations(Map configurations) {
      return "ViewabilityConfigurationService#track: " + configurations;
   }

   public final void track(@NotNull final Map<String, LoadInfo> configurations) {
      CaldeDexLogger.INSTANCE.debug_brL6HTI(InitLogCategory.initTag, () -> describeConfigurations(configurations));
      // Replaces the whole static map. It is not a merge, so keys missing from the new map are
      // gone.
      ViewabilityConfigStore.configurations = configurations;
   }

   @NotNull
   public final LoadInfo resolveDefaultConfiguration(@NotNull final AdType adType) {
      // For a type value v, tries "default.v" and then "default". If neither is found, it uses
      // LoadInfo.DEFAULT.
      for (String key : Arrays.asList("default." + adType.getValue(), "default")) {
         LoadInfo match = ViewabilityConfigStore.configurations.get(key);
         if (match != null) {
            return match;
         }
      }
      return LoadInfo.DEFAULT;
   }

   @NotNull
   public final LoadInfo resolveConfiguration(@NotNull final AdType adType, @NotNull final AdNetwork adNetwork, @NotNull final String adUnitId, @NotNull final String sdkName) {
      boolean useSdkImpression;
      CaldeDexToggles toggles = CaldeDexToggles.INSTANCE;
      // This local first holds the toggle for the early full-key lookup. It is reassigned further
      // down to mean whether SDK impressions are used.
      useSdkImpression = toggles.getViewabilityEarlyFullKeysMatch$com_weldedor_android_caldedex_core();
      LoadInfo earlyMatch = null;
      if(useSdkImpression) {
         StringBuilder keyBuilder = new StringBuilder();
         keyBuilder.append(adNetwork.key);
         keyBuilder.append('.');
         keyBuilder.append(adUnitId);
         keyBuilder.append('.');
         keyBuilder.append(adType.getValue());
         earlyMatch = ViewabilityConfigStore.configurations.get(keyBuilder.toString());
      }

      LoadInfo exactMatch;
      if(earlyMatch == null) {
         // Lookup order, from most to least specific. For network key n, unit u and type value v,
         // the keys are "n.u.v", "n.u", "default.u", "n", "default.v", then "default".
         String[] keys = new String[]{adNetwork.key + '.' + adUnitId + '.' + adType.getValue(), adNetwork.key + '.' + adUnitId, "default." + adUnitId, adNetwork.key, "default." + adType.getValue(), "default"};
         Iterator iterator = Arrays.asList(keys).iterator();

         while(true) {
            if(!iterator.hasNext()) {
               // No key matched, so the built-in default is used.
               exactMatch = LoadInfo.DEFAULT;
               break;
            }

            String key = (String)iterator.next();
            earlyMatch = ViewabilityConfigStore.configurations.get(key);
            if(earlyMatch != null) {
               exactMatch = earlyMatch;
               break;
            }
         }
      } else {
         exactMatch = earlyMatch;
      }

      // For every network except X3M, SDK impression is forced on, unless the global skip toggle
      // or this network's disable toggle is set. Otherwise the per-SDK toggles decide, using one
      // group of toggles for banners and one for all full-screen types.
      if(!adNetwork.equals(AdNetwork.X3M) && !toggles.isEnabled$com_weldedor_android_caldedex_core("skip_force_mediation_sdk_impression") && !toggles.isEnabled$com_weldedor_android_caldedex_core("force_mediation_" + adNetwork.key + "_sdk_impression_disabled")) {
         useSdkImpression = true;
      } else {
         switch(adType) {
         case BANNER:
            useSdkImpression = SdkImpressionToggleChecker.isImpressionEnabled(toggles, sdkName, "banner");
            break;
         case INTERSTITIAL:
         case REWARDED:
         case APP_OPEN:
            useSdkImpression = SdkImpressionToggleChecker.isImpressionEnabled(toggles, sdkName, "fullscreen");
            break;
         case NATIVE:
            // Native ads always use SDK impression in this branch.
            useSdkImpression = true;
            break;
         default:
            // Reached only for an AdType constant not listed above.
            throw new NoWhenBranchMatchedException();
         }
      }

      if(useSdkImpression) {
         long visibleTimeMs = exactMatch.visibleTimeMs;
         long intervalMs = exactMatch.intervalMs;
         SessionReportThreshold threshold = exactMatch.threshold;
         long minDelayMs = exactMatch.minDelayMs;
         long maxDelayMs = exactMatch.maxDelayMs;
         Long timeoutMs = exactMatch.timeoutMs;
         // Copies every field of the chosen config and only sets the fourth argument to true. The
         // stored map entry is left unchanged.
         return new LoadInfo(visibleTimeMs, intervalMs, threshold, true, minDelayMs, maxDelayMs, timeoutMs);
      } else {
         // Returns the stored config as it is, so its own fourth field applies.
         return exactMatch;
      }
   }
}
