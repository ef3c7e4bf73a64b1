/*
 * Holds the settings of one waterfall adapter and gives it value semantics: equality, hashing and
 * text all cover the fourteen constructor properties. The derived property,
 * cacheableServerBidding, is left out of all three, since it follows from cacheableFlag and mode.
 */
package com.weldedor.android.caldedex.core.internal

import kotlin.time.Duration

internal class WaterfallAdapterConfiguration(
    val adapterId: String,
    val adapterName: String,
    val className: String,
    val mediationKey: AdNetwork,
    val reportSubNetwork: Boolean,
    val enableAutoRefresh: Boolean,
    val params: Map<String, Any>,
    val ecpm: Float,
    val timeout: Duration,
    val confidence: Int,
    val notifyParams: Map<String, Any>?,
    val mode: AdapterMode,
    val priority: Int,
    val cacheableFlag: Boolean,
) {

    /**
     * True only when cacheableFlag is set and mode is SERVER_BIDDING. It is computed once at
     * construction, since both inputs are read-only.
     */
    val cacheableServerBidding: Boolean = cacheableFlag && mode == AdapterMode.SERVER_BIDDING

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WaterfallAdapterConfiguration) return false

        if (adapterId != other.adapterId) return false
        if (adapterName != other.adapterName) return false
        if (className != other.className) return false
        if (mediationKey != other.mediationKey) return false
        if (reportSubNetwork != other.reportSubNetwork) return false
        if (enableAutoRefresh != other.enableAutoRefresh) return false
        // params and notifyParams compare as maps, entry by entry, so separate map instances with
        // equal content still count as equal.
        if (params != other.params) return false
        if (ecpm.compareTo(other.ecpm) != 0) return false
        if (timeout != other.timeout) return false
        if (confidence != other.confidence) return false
        if (notifyParams != other.notifyParams) return false
        if (mode != other.mode) return false
        if (priority != other.priority) return false
        return cacheableFlag == other.cacheableFlag
    }

    /**
     * Mixes the same properties in the same order with multiplier 31, so configurations that are
     * equal under equals get equal hashes. confidence enters as its own value, because an Int
     * hashes to itself.
     */
    override fun hashCode(): Int {
        var result = adapterId.hashCode()
        result = 31 * result + adapterName.hashCode()
        result = 31 * result + className.hashCode()
        result = 31 * result + mediationKey.hashCode()
        result = 31 * result + reportSubNetwork.hashCode()
        result = 31 * result + enableAutoRefresh.hashCode()
        result = 31 * result + params.hashCode()
        result = 31 * result + ecpm.hashCode()
        result = 31 * result + timeout.hashCode()
        result = 31 * result + confidence
        // A null notifyParams adds 0, which matches equals, where two nulls compare as equal.
        result = 31 * result + (notifyParams?.hashCode() ?: 0)
        result = 31 * result + mode.hashCode()
        result = 31 * result + priority.hashCode()
        result = 31 * result + cacheableFlag.hashCode()
        return result
    }

    /**
     * Labels adapterId as id and adapterName as name, and prints params and notifyParams in full.
     */
    override fun toString(): String =
        "WaterfallAdapterConfiguration(" +
                "id=$adapterId, " +
                "name=$adapterName, " +
                "classname=$className, " +
                "mediationKey=$mediationKey, " +
                "reportSubNetwork=$reportSubNetwork, " +
                "enableAutoRefresh=$enableAutoRefresh, " +
                "params=$params, " +
                "ecpm=$ecpm, " +
                "timeout=$timeout, " +
                "confidence=$confidence, " +
                "notifyParams=$notifyParams, " +
                "mode=$mode, " +
                "priority=$priority, " +
                "cacheableFlag=$cacheableFlag" +
                ")"
}
