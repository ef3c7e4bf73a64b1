/*
 * Holds one snapshot of device, network and environment attributes as immutable values with a
 * hand-written text form. The web view, DNS, VPN and installer fields are nullable, so they can be
 * absent from a snapshot.
 */
package com.weldedor.android.caldedex.core.internal

data class DeviceInfo(
    val country: String,
    val carrier: String,
    val ua: String,
    val deviceType: String,
    val orientation: String,
    val make: String,
    val model: String,
    val os: String,
    val osv: String,
    val osvr: String,
    val hwv: String,
    val h: Int,
    val w: Int,
    val ppi: Int,
    val ifa: String,
    val xifa: String,
    val connectionType: String,
    val memoryTotal: Int,
    val memoryFree: Int,
    val memoryThreshold: Int,
    val language: String,
    val webViewPackage: String?,
    val webViewVersion: String?,
    val privateDnsActive: Boolean?,
    val privateDnsServer: String?,
    val dnsServers: String?,
    val vpnActive: Boolean?,
    val installerPackage: String?,
) {
    /**
     * Replaces the generated text form and uses the prefix "Device(" rather than the class name. A
     * new property must be added here by hand or it will not appear. Null fields print as "null".
     */
    override fun toString(): String =
        "Device(country=$country, carrier=$carrier, ua=$ua, deviceType=$deviceType, orientation=$orientation" +
            ", make=$make, model=$model, os=$os, osv=$osv, osvr=$osvr, hwv=$hwv, h=$h, w=$w, ppi=$ppi" +
            ", ifa=$ifa, xifa=$xifa, connectionType=$connectionType, memoryTotal=$memoryTotal" +
            ", memoryFree=$memoryFree, memoryThreshold=$memoryThreshold, language=$language" +
            ", webViewPackage=$webViewPackage, webViewVersion=$webViewVersion, privateDnsActive=$privateDnsActive" +
            ", privateDnsServer=$privateDnsServer, dnsServers=$dnsServers, vpnActive=$vpnActive" +
            ", installerPackage=$installerPackage)"
}
