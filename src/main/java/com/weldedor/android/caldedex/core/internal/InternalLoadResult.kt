/*
 * Holds the outcome of one ad load for a placement: the ordered waterfall results of each instance
 * plus lifecycle, configuration and metadata. The selected instance is the first Success in
 * `instances`. `hasSelectedInstance`, `selectedInstance` and `selectedInstanceIndex` are computed
 * once, when the object is built. `withImpressionInfo` returns a copy in which the selected
 * instance carries the network's reported values, and that copy recomputes all three. `from` in
 * the companion converts a public `LoadResult` into this form.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.CustomProperties
import com.drabenex.caldedex.core.api.entities.InstanceResult
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

internal data class InternalLoadResult(
    val id: String,
    val placementId: String,
    val waterfallId: String,
    val instances: List<AdResult>,
    val adLifecycle: AdLifecycle,
    val extras: Map<String, Any?>,
    val stats: Map<String, Any?>,
    val customProperties: CustomProperties,
    val notifyParams: Map<String, Any>?,
    val adConfiguration: AdConfiguration,
    val adType: AdType,
    val waterfallInfo: WaterfallInfo,
    val iafInfo: SequenceConfig?
) {
    /**
     * Property initializers run in the constructor, and `copy` goes through the constructor. So
     * these values always match the `instances` of the object that holds them.
     */
    val hasSelectedInstance: Boolean = findSelectedInstance() != null

    /**
     * Returns the 1-based position of the first successful instance in the waterfall,
     * or null if no instance succeeded.
     */
    val selectedInstanceIndex: Int? = instances
        .withIndex()
        .firstOrNull { (_, adResult) -> adResult is AdResult.Success }
        ?.index
        ?.plus(1)

    /**
     * This is the element at `selectedInstanceIndex - 1`. For example, `[Failure, Unused,
     * Success]` gives index 3 and the third element.
     */
    val selectedInstance: AdResult.Success? = findSelectedInstance()

    fun withImpressionInfo(info: AdapterImpressionInfo?): InternalLoadResult {
        // A null report returns this same object rather than a copy.
        if (info == null) return this
        val selected = findSelectedInstance()
        val updatedInstances = if (selected != null) {
            // The selected Success is swapped for its updated copy; Failure and Unused entries
            // pass through unchanged.
            instances.map { result ->
                if (result == selected) applyImpressionInfo(selected, info) else result
            }
        } else instances
        return copy(instances = updatedInstances)
    }

    fun describeNetwork(): String {
        // With no Success the description is empty. Otherwise it reads "Network: A", or "Network:
        // A - SubNetwork: B" when a sub-network is set.
        val selectedInstance = findSelectedInstance() ?: return ""
        val subNetwork = selectedInstance.subNetwork?.let { " - SubNetwork: $it" } ?: ""
        return "Network: ${selectedInstance.information.name}$subNetwork"
    }

    /**
     * This returns null both for an empty list and for a list with no Success.
     */
    fun findSelectedInstance() = instances.filterIsInstance<AdResult.Success>().firstOrNull()

    companion object {
        /**
         * A classic placement's load ([ResolveWaterfall] gives its public [LoadResult]) as the ad
         * events and the event viewer read it; [lifecycleCount] counts the placement's loads.
         */
        fun from(result: LoadResult, placementId: String, adType: AdType, customProperties: CustomProperties, lifecycleCount: Int) =
            InternalLoadResult(
                result.lifecycleId, placementId, result.waterfallId, result.instances.map(::adResult),
                AdLifecycle(result.lifecycleId, lifecycleCount, Clock(), null), result.extras, emptyMap(), customProperties,
                null, AdConfiguration(AutorefreshState.Off, null), adType, WaterfallInfo(), null,
            )

        // The network passed to `AdNetwork` is the success's mediation value. It falls back to the
        // instance name for failures, unused instances, or a null mediation.
        private fun adResult(result: InstanceResult): AdResult {
            val success = result as? InstanceResult.Success
            val info = result.information.run {
                InternalInstanceInformation(id, name, classname, AdNetwork(success?.mediation ?: name), false, ecpm, null, null, 0)
            }
            // Each `InstanceResult` kind maps to the `AdResult` kind of the same name, keeping its
            // latency, error or creative data.
            return when (result) {
                is InstanceResult.Success -> AdResult.Success(
                    info, result.latencyInMillis, result.subNetworkName, result.creativeId, result.ecpm,
                    MediationNetworkMapping(result.mediation, emptyMap()),
                )
                is InstanceResult.Failure -> AdResult.Failure(info, result.latencyInMillis, result.error, null)
                is InstanceResult.Unused -> AdResult.Unused(info)
            }
        }
    }

    /**
     * The network's own report of the shown ad: its eCPM, and the sub-network that adapters put
     * under "reported_sub_network"; what it leaves out stays as loaded.
     */
    private fun applyImpressionInfo(selected: AdResult.Success, info: AdapterImpressionInfo) = selected.copy(
        ecpm = info.ecpm ?: selected.ecpm,
        subNetwork = info.extras["reported_sub_network"] as? String ?: selected.subNetwork,
    )
}
