/*
 * Callback contract for events from the ad repository, grouped by cache type: counts, request
 * configs, instances and their load results, and the list of active cache types.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable;
import com.drabenex.caldedex.core.utils.logging.Category;

import java.util.List;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdRepository {
   @NotNull
   AdRepositoryDefaults DEFAULTS = AdRepositoryDefaults.INSTANCE;

   /**
    * Receives both a count value and a provider that can return a count later.
    */
   void onAdCount(@NotNull AdCacheType type, int count, @NotNull Function0<Integer> countProvider);

   void onRequestConfig(@NotNull AdCacheType type, @NotNull AdRequestConfig config);

   void onInstance(@NotNull AdCacheType type, @NotNull AdInstanceModels.AdInstance adInstance);

   /**
    * The loadable may be null.
    */
   void onInstanceLoaded(@NotNull AdCacheType type, @NotNull AdInstanceModels.AdInstance adInstance, @NotNull InstanceLoadResult result, @Nullable Loadable loadable);

   void onAdCacheTypes(@NotNull List<? extends AdCacheType> types);

   /**
    * Holds the log tag for repository memory messages. It is reached through DEFAULTS.
    */
   final class AdRepositoryDefaults {
      public static final AdRepositoryDefaults INSTANCE = new AdRepositoryDefaults();
      @NotNull
      public static final String AD_REPO_MEMORY_TAG = Category.constructor_impl("AD-REPO-MEMORY");
   }
}
