/*
 * Maps each instance id to at most one owning listener, held weakly, so one caller at a time owns
 * an instance. Callers claim an id with tryClaim, events reach the owner through getListener, and
 * release drops the entry only for its current owner; all three are synchronized on the registry.
 */
package com.drabenex.caldedex.mediation.ironsource

import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * Keeps, per IronSource instance id, a weak reference to the listener that currently owns that instance.
 */
internal abstract class InstanceListenerRegistry<Listener: Any> {

    private val listenersByInstance = HashMap<String, WeakReference<Listener>>()

    @Synchronized
    fun getListener(instanceId: String): Listener? = listenersByInstance[instanceId]?.get()

    @Synchronized
    fun tryClaim(instanceId: String, listener: Listener): Boolean {
        // An entry whose listener was garbage collected counts as free and is overwritten.
        if (hasLiveListener(instanceId)) {
            return false
        }
        register(instanceId, listener)
        return true
    }

    @Synchronized
    fun release(instanceId: String, listener: Listener) {
        if (isRegisteredFor(instanceId, listener)) {
            listenersByInstance.remove(instanceId)
        }
    }

    private fun isRegisteredFor(instanceId: String, listener: Listener): Boolean =
        listenersByInstance[instanceId]?.get() === listener

    private fun hasLiveListener(instanceId: String): Boolean =
        listenersByInstance[instanceId]?.get() != null

    private fun register(instanceId: String, listener: Listener) {
        listenersByInstance[instanceId] = WeakReference(listener)
    }
}
