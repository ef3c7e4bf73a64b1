/*
 * Stores filtered ad selection rules for each placement format and expands a placement key into
 * the cache types those rules list. Until update runs, lookups return null and expansion returns
 * only the given type.
 */
package com.weldedor.android.caldedex.core.internal

internal class CdnAdapterRulesProvider : NetworkRulesProvider {

    private var cachedRules: AdSelection? = null

    override fun update(adSelection: AdSelection) {
        cachedRules = AdSelection(
            first = adSelection.first?.filterValidEntries(),
            second = adSelection.second?.filterValidEntries(),
            third = adSelection.third?.filterValidEntries()
        )
    }

    override fun expandAdapters(adCacheType: AdCacheType): List<AdCacheType> {
        val specificRules = getSelectedRules(adCacheType) ?: return listOf(adCacheType)
        return buildList {
            specificRules.forEach { specific ->
                addAll(specific.adCacheTypes)
            }
            // The requested type is added last, and distinct keeps first occurrences, so it stays
            // in its earlier position if a rule already lists it.
            add(adCacheType)
        }.distinct()
    }

    override fun getSelectedRules(adCacheType: AdCacheType): List<AdSelection.Entry>? {
        val selection = cachedRules ?: return null
        if (adCacheType !is AdCacheType.PlacementKey) return null
        return when (adCacheType.format) {
            AdCacheType.PlacementFormat.First -> selection.first
            AdCacheType.PlacementFormat.Second -> selection.second
            AdCacheType.PlacementFormat.Third -> selection.third
        }
    }

    private fun List<AdSelection.Entry>.filterValidEntries(): List<AdSelection.Entry>? {
        return mapNotNull { entry ->
            if (entry.adCacheTypes.isNotEmpty() && entry.weight > 0f && entry.adCacheTypes.all { it is AdCacheType.PlacementKey }) {
                entry
            } else {
                null
            }
        }.takeIf { it.isNotEmpty() }
    }
}
