/*
 * Gathers device properties from a shared list of info sources and closes them as a group.
 * `adapters` starts empty, so `mergeFrom` returns an empty map until that list is assigned.
 */
package com.weldedor.android.caldedex.core.internal

import java.util.LinkedHashMap

internal class AdapterRegistry() : AutoCloseable {

    companion object {

        val statsSink = DevicePropertyAggregator()

        var adapters: List<DeviceInfoSource> = listOf()

        val defaultAdapters = listOf(
            BasicInfoSource(),
            MemoryStatsCollector(),
            HardwareInfoProvider(),
            SoftwareInfoProvider(),
            ExtendedInfoSource(),
            LifecycleInfoProvider(),
            AdditionalInfoSource(),
        )

        /**
         * Sources are visited in list order. When two return the same key, the later value wins
         * but the key keeps its first position.
         */
        fun mergeFrom(list: List<kotlin.reflect.KClass<out Any>> , level: InfoLevel) : LinkedHashMap<String, Any?> {
            val allInfo = LinkedHashMap<String, Any?>()
            adapters.filter { source -> isListed(list, source) }
            .forEach { provider -> allInfo.putAll(provider.collect(level)) }
            return allInfo
        }

        fun isListed(list: List<kotlin.reflect.KClass<out Any>> , source: DeviceInfoSource): Boolean {
            // Compares exact runtime classes, so a subclass of a listed class is not matched.
            return list.contains(source::class)
        }
    }

    override fun close() {
        adapters.forEach { adapter -> adapter.close() }
    }
}
