/*
 * Tracks the API host in use and an ordered host list. When nothing is held in memory it falls
 * back to stored values, then to the built-in defaults. fetch() selects the first listed host, and
 * switch() moves to the next one, wrapping to the start. Each change is written to hostStorage.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

internal class DefaultHostProvider(private val hostStorage: DataStoreHostsRepository) : HostProvider {
    /**
     * Both lazy fallbacks read storage only on first use, so later writes reach callers only
     * through the in-memory fields.
     */
    private val currentHostOrDefault by lazy { hostStorage.peek() ?: "https://api.mediation-primary.example" }
    private val allHostsOrDefault by lazy { hostStorage.getAll() ?: defaultHosts }
    private var currentHost: Host? = null
    private var hosts: ArrayList<String>? = null

    /**
     * Returns the first listed host, not the host currently in use.
     */
    override fun getVersion(): String {
        return getHosts().first()
    }

    override fun getName(): Host {
        return currentHost ?: currentHostOrDefault
    }

    fun getHosts(): List<String> {
        return hosts ?: allHostsOrDefault
    }

    override suspend fun fetch() {
        val firstHost = getHosts().first()
        currentHost = firstHost
        hostStorage.putValue(firstHost)
    }

    /**
     * Acts only when oldHost is the current host, so repeated calls for the same host advance just
     * once. Example: switching from the last of three wraps to the first. An unlisted host gives
     * index -1, which picks the first.
     */
    override suspend fun switch(oldHost: Host) {
        getName().let {
            if (oldHost != it) {
                CaldeDexLogger.debug(HostsLogTags.tag) { "Attempted to switch with unmatching hosts to same host $oldHost, $it." }
                return
            }
        }
        val index = getHosts().indexOf(oldHost)
        val newHost = getHosts().getOrNull(index + 1) ?: getHosts().first()
        CaldeDexLogger.error(HostsLogTags.tag) { "Switching from $oldHost to $newHost." }
        currentHost = newHost
        hostStorage.putValue(newHost)
    }

    override suspend fun updateHosts(newHosts: ArrayList<String>) {
        val current = hosts
        // A null or empty held list always leads to a save.
        if (!current.isNullOrEmpty() && current == newHosts) return
        CaldeDexLogger.info(HostsLogTags.tag) { "Saving new hosts $newHosts" }
        hosts = newHosts
        hostStorage.putAll(newHosts)
    }

    companion object {
        internal val defaultHosts: List<String> = listOf(
            "https://api.mediation-primary.example",
            "https://api.mediation-secondary.example",
            "https://api.mediation-tertiary.example"
        )
    }
}
