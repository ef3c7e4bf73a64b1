package com.drabenex.caldedex.core.api.entities

/**
 * isSuccessful is computed once, at construction, from the same instances list.
 */
data class LoadResult(
    /**
     * Identifier of the ad unit's waterfall.
     */
    val waterfallId: String,
    /**
     * Information of all the instances and their respective load results.
     */
    val instances: List<InstanceResult>,
    /**
     * Identifier shared among all ad requests made for this ad unit.
     */
    val lifecycleId: String,
    /**
     * Additional information about the load result.
     */
    val extras: Map<String, Any>
) {
    /**
     * Returns true if this result has a successful fetch.
     */
    val isSuccessful: Boolean = successResultOrNull() != null

    /**
     * Returns the [InstanceResult] of the network that provided a successful fetch, returns null if this result is not successful.
     */
    fun successResultOrNull(): InstanceResult.Success? {
        // Only the first Success counts, and any later ones are ignored. An empty list gives null.
        return instances
            .filterIsInstance<InstanceResult.Success>()
            .firstOrNull()
    }
}
