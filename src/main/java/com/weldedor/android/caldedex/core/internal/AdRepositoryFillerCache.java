/*
 * Gives out one filler service per ad cache type and caches it in a static map that every instance
 * of this class shares. On a miss, it builds the service from a new cache instance, a debug
 * session handler, a placement resolver made from the shared resolver deps, and a load tracker
 * that uses the same instance and handler. Each path logs a debug line that includes the service's
 * hash code.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger;

import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public final class AdRepositoryFillerCache {
   @NotNull
   public static final ConcurrentHashMap<String, AdRepositoryFillerService> instances = new ConcurrentHashMap<>();
   @NotNull
   public final CoroutineDispatchers dispatchers;
   @NotNull
   public final AdInstanceFactory instanceFactory;
   @NotNull
   public final PlacementResolverDeps placementResolverDeps;
   @NotNull
   public final AppVisibilityProvider appVisibilityProvider;
   @NotNull
   public final AdRepositoryDebugSource debugSource;

   public AdRepositoryFillerCache(@NotNull final CoroutineDispatchers dispatchers, @NotNull final AdInstanceFactory instanceFactory, @NotNull final PlacementResolverDeps placementResolverDeps, @NotNull final AppVisibilityProvider appVisibilityProvider, @NotNull final AdRepositoryDebugSource debugSource) {
      super();
      this.dispatchers = dispatchers;
      this.instanceFactory = instanceFactory;
      this.placementResolverDeps = placementResolverDeps;
      this.appVisibilityProvider = appVisibilityProvider;
      this.debugSource = debugSource;
   }

   public static final String describeCached(AdCacheType adCacheType, AdRepositoryFillerService cached) {
      return "Returning cached AdRepositoryFillerService for " + adCacheType + ' ' + cached.hashCode();
   }

   public static final String describeCreated(AdCacheType adCacheType, AdRepositoryFillerServiceDefault service) {
      return "Create new  AdRepositoryFillerService for " + adCacheType + ' ' + service.hashCode();
   }

   @NotNull
   public final AdRepositoryFillerService getOrCreate(@NotNull final AdCacheType adCacheType) {
      ConcurrentHashMap<String, AdRepositoryFillerService> cache = instances;
      // Fast path. A service that already exists is returned as is, and this object's constructor
      // deps are ignored.
      AdRepositoryFillerService found = cache.get(adCacheType.toString());
      if(found != null) {
         CaldeDexLogger.INSTANCE.debug_brL6HTI(BetterAdTags.tag, () -> describeCached(adCacheType, found));
         return found;
      } else {
         CacheInstance instance = this.instanceFactory.create(adCacheType);
         AdSessionHandler eventListener = this.debugSource.create(adCacheType);
         PlacementResolverDeps deps = this.placementResolverDeps;
         // The resolver and the tracker are built for this type alone. The tracker and the service
         // share one CacheInstance and one AdSessionHandler.
         AdRepositoryFillerServiceDefault service = new AdRepositoryFillerServiceDefault(adCacheType, (new AdPlacementResolverDefault(deps.repository, deps.settings, adCacheType, deps.tracker, deps.clock)), new FillerLoadTracker(instance, adCacheType, eventListener), this.dispatchers, this.appVisibilityProvider, instance, eventListener);
         CaldeDexLogger.INSTANCE.debug_brL6HTI(BetterAdTags.tag, () -> describeCreated(adCacheType, service));
         // Two threads can both miss and both build a service. putIfAbsent keeps the first one
         // stored, and the other thread gets that stored service back, so its own newly built
         // service is dropped.
         AdRepositoryFillerService existing = cache.putIfAbsent(adCacheType.toString(), service);
         return existing != null ? existing : service;
      }
   }
}
