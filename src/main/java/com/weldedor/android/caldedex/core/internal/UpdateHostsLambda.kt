/*
 * Splits the hosts on commas, parses each with parseHost, and stores them together via storeAll.
 */
package com.weldedor.android.caldedex.core.internal

internal suspend fun NetworkHostStatusServiceDefault.applyHosts(hosts: String) {
    val parsedHosts = hosts.split(",").map { NetworkHostStatusServiceDefault.parseHost(it) }
    dataStore.storeAll(parsedHosts)
}
