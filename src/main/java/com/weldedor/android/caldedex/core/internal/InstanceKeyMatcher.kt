/*
 * Decides whether two adapter requests count as the same cached instance, using a rule chosen by
 * the instance-caching toggle.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles

internal object InstanceKeyMatcher {
    fun isSameCacheKey(
        instance: AdapterRequest,
        by: AdapterRequest?,
        lifecycleId: String,
    ): Boolean {
        // With caching on, each key is adapterId followed by the origin's lifecycleId, or by the
        // given lifecycleId when origin is null. For example, adapter "a1" with no origin under
        // lifecycle "L" gives "a1L". A null by gives false here.
        return if (CaldeDexToggles.isInstanceCachingEnabled()) {
            "${instance.configuration.adapterId}${instance.origin?.lifecycleId ?: lifecycleId}" ==
            by?.let { "${it.configuration.adapterId}${it.origin?.lifecycleId ?: lifecycleId}" }
        } else {
            // With caching off, only the adapter ids are compared and lifecycles are ignored.
            instance.configuration.adapterId == by?.configuration?.adapterId
        }
    }

}
