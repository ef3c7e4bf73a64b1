/*
 * Builds a snapshot of app status from several sources. It gathers the configured networks and
 * merges device and app metrics from four providers. It then reads visibility and memory figures
 * from that map and, when toggles allow, asks the exit-reason provider for a reason key.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles

internal class AppStatusProvider(
    config: NetworkRepository2,
    private val exitReasonProvider: ExitReasonProvider?
) : AppStatusSource {

    private val config: NetworkRepository2 = config

    override fun get(): AppInfo2 {
        val adapters = config.getNetworks()
        val metrics = AdapterRegistry.mergeFrom(
            listOf(
                MemoryStatsCollector::class,
                LifecycleInfoProvider::class,
                DevicePropertyAggregator::class,
                StartupProvider::class,
            ), InfoLevel.UNSET
        )
        // A missing visibility key yields an empty string instead of null.
        val state = (
            if (metrics.containsKey(DeviceInfoKey.LIFECYCLE_APP_VISIBILITY.toString()))
                metrics[DeviceInfoKey.LIFECYCLE_APP_VISIBILITY.toString()]
            else ""
        ) as String
        // An empty network list is reported as null, not as an empty list.
        val adapterInfo = adapters.ifEmpty { null }

        // Each memory figure is null when its metric key is absent.
        val ramUsage = metrics[DeviceInfoKey.MEMORY_APP_USAGE.toString()] as Int?
        val freeRam = metrics[DeviceInfoKey.MEMORY_APP_FREE_PERCENTAGE.toString()] as Int?
        val maxRam = metrics[DeviceInfoKey.MEMORY_APP_MAX.toString()] as Int?

        val reason = when {
            // With exit tracking switched off, no reason is looked up, whatever the other toggles
            // say.
            CaldeDexToggles.isApplicationExitTrackingEnabled.not() -> null
            // A reason is requested only when a provider was supplied. Otherwise the reason stays
            // null.
            exitReasonProvider != null -> exitReasonProvider.getExitReason(
                when {
                    // The first enabled toggle wins in the order crash, user, system. For example,
                    // with both crash and user enabled, CRASH is requested.
                    CaldeDexToggles.isApplicationExitTrackingCrashReasonsEnabled -> ExitReasonType.CRASH
                    CaldeDexToggles.isApplicationExitTrackingUserExitReasonsEnabled -> ExitReasonType.USER
                    CaldeDexToggles.isApplicationExitTrackingSystemExitReasonsEnabled -> ExitReasonType.SYSTEM
                    else -> ExitReasonType.DEFAULT
                })?.reasonKey()
            else -> null
        }
        return AppInfo2(
            state = state,
            networks = adapterInfo,
            memoryUsage = ramUsage,
            memoryFreePercentage = freeRam,
            memoryMax = maxRam,
            exitReasonKey = reason
        )
    }
}
