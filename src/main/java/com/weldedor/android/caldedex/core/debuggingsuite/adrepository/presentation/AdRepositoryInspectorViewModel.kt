/*
 * Backs an ad-repository debug screen by keeping a configuration list in a StateFlow. The list is
 * refetched from the data provider on loadData and whenever a cache reports an ad added, removed
 * or expired. loadData has to run first, because it is what registers this object as the cache
 * listener. Metrics are read from the debug source's snapshot, and the pop, edit and show actions
 * are passed to the provider unchanged.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.adrepository.presentation

import android.app.Activity
import com.weldedor.android.caldedex.core.debuggingsuite.adrepository.domain.AdRepositoryInspectorDataProvider
import com.weldedor.android.caldedex.core.debuggingsuite.adrepository.domain.ConfigInfo
import com.weldedor.android.caldedex.core.internal.AdCacheService
import com.weldedor.android.caldedex.core.internal.AdCacheType
import com.weldedor.android.caldedex.core.internal.AdRepoFormatMetricsSnapshot
import com.weldedor.android.caldedex.core.internal.AdRepositoryDebugSource
import com.weldedor.android.caldedex.core.internal.PromiseCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AdRepositoryInspectorViewModel(
    private val dataProvider: AdRepositoryInspectorDataProvider,
    private val scope: CoroutineScope,
    private val cacheRepository: AdRepositoryDebugSource
) : PromiseCache.Listener {

    /**
     * Starts empty, so collectors see an empty list until the first fetch completes.
     */
    private val _configurations = MutableStateFlow<List<ConfigInfo>>(emptyList())
    val configurations: StateFlow<List<ConfigInfo>> = _configurations

    /**
     * Yields an empty map when there is no snapshot or it has no metrics, so callers never handle
     * null.
     */
    fun getMetricsSnapshots(): Map<com.weldedor.android.caldedex.core.internal.AdCacheType, AdRepoFormatMetricsSnapshot> {
        val s = cacheRepository.snapshot()
        val m = s?.metrics

        return m ?: emptyMap()
    }

    fun loadData() {
        scope.launch {
            val configs = dataProvider.getConfigurations()
            _configurations.value = configs
            // Subscribes only after the first list is published; each loadData call subscribes
            // again.
            dataProvider.subscribeToCacheServices(this@AdRepositoryInspectorViewModel)
        }
    }

    fun onCleared() {
        // No-op
    }

    // PromiseCache.Listener implementation
    override fun onAdded(instance: AdCacheService.AdInstance) {
        // Each event refetches the whole list instead of patching it; if launches overlap, the
        // last one to finish sets the value.
        scope.launch {
            val configs = dataProvider.getConfigurations()
            _configurations.value = configs
        }
    }

    override fun onRemoved(instance: AdCacheService.AdInstance) {
        scope.launch {
            val configs = dataProvider.getConfigurations()
            _configurations.value = configs
        }
    }

    override fun onExpired(instance: AdCacheService.AdInstance) {
        scope.launch {
            val configs = dataProvider.getConfigurations()
            _configurations.value = configs
        }
    }

    fun popCache(cacheType: AdCacheType) {
        dataProvider.popCache(cacheType)
    }

    fun popEditAd(placement: AdCacheType, cpm: Float, loadedAt: Int) {
        dataProvider.popEditAd(placement, cpm, loadedAt)
    }

    fun showAd(activity: Activity, cacheType: AdCacheType) {
        dataProvider.showAd(activity, cacheType)
    }
}
