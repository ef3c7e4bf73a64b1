/*
 * Defines what the ad repository inspector needs. This is a snapshot of each ad type's
 * configuration and cache, ways to pop or rewrite the head cached ad, cache-change subscription,
 * showing an ad, and fill-on-close lookup.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.adrepository.domain

import android.app.Activity
import com.weldedor.android.caldedex.core.internal.AdCacheType
import com.weldedor.android.caldedex.core.internal.CacheInstance

interface AdRepositoryInspectorDataProvider {

    val configurations: List<ConfigInfo>

    fun popCache(adType: AdCacheType)

    fun popEditAd(adType: AdCacheType, ecpm: Float, priority: Int)

    suspend fun subscribeToCacheServices(listener: CacheInstance.Listener)

    fun showAd(activity: Activity, adType: AdCacheType)

    fun isFillOnClose(adType: AdCacheType, placementId: String): Boolean
}
