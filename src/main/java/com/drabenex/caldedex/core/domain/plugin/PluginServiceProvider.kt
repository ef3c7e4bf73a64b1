/*
 * Keeps process-wide lists of MMP and analytics services, deduplicated by plugin type plus runtime
 * class name. Getters return snapshot copies, and reset clears the keys and both lists together so
 * later registrations are accepted again.
 */
package com.drabenex.caldedex.core.domain.plugin

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Global registry for plugin services to allow singleton mmp and analytics services
 * to be accessible from anywhere in the SDK.
 */
internal object PluginServiceProvider {
    private val registeredKeys: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())
    private val mmpServices = CopyOnWriteArrayList<MMPService>()
    private val analyticsServices = CopyOnWriteArrayList<AnalyticsService>()

    internal fun register(service: Any, type: PluginType) {
        val key = "${type.name}:${service::class.java.name}"
        // The key is claimed before the cast, so an instance not implementing the type's interface
        // still blocks later registrations of that class for that type.
        if (registeredKeys.add(key)) {
            when (type) {
                PluginType.MMP -> {
                    (service as? MMPService)?.let { mmpServices.add(it) }
                }
                PluginType.ANALYTICS -> {
                    (service as? AnalyticsService)?.let { analyticsServices.add(it) }
                }
            }
        }
    }

    internal fun allMmp(): List<MMPService> = mmpServices.toList()
    internal fun allAnalytics(): List<AnalyticsService> = analyticsServices.toList()

    internal fun reset() {
        registeredKeys.clear()
        mmpServices.clear()
        analyticsServices.clear()
    }
}
