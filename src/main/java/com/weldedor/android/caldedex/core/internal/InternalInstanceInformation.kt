/*
 * Describes one ad instance: identity, mediation network, eCPM, optional notify parameters and
 * origin, and priority, compared by value across every field.
 */
package com.weldedor.android.caldedex.core.internal

data class InternalInstanceInformation(
    val id: String,
    val name: String,
    val classname: String,
    val mediationKey: AdNetwork,
    val reportSubNetwork: Boolean,
    val ecpm: Float,
    val notifyParams: Map<String, Any>?,
    val origin: InstanceWaterfallOrigin?,
    val priority: Int,
)
