package com.weldedor.android.caldedex.core.internal

/** A backend host, as a base URL. */
internal typealias Host = String

/**
 * Which backend host the SDK's requests go to: the current one, the first of the list, and
 * moving on to the next when the current one fails.
 */
internal interface HostProvider {
    /** The first host of the list. */
    fun getVersion(): String

    /** The current host. */
    fun getName(): Host

    /** Goes back to the first host. */
    suspend fun fetch()

    /** Moves from oldHost to the next host, when oldHost is still the current one. */
    suspend fun switch(oldHost: Host)

    /** Keeps the host list the backend sent. */
    suspend fun updateHosts(newHosts: ArrayList<String>)
}
