package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

data class DeviceDTO constructor(
    @SerializedName("country") val country: String,
    @SerializedName("ua") val ua: String,
    @SerializedName("device_type") val deviceType: String,
    @SerializedName("orientation") val orientation: String,
    @SerializedName("make") val make: String,
    @SerializedName("model") val model: String,
    @SerializedName("os") val os: String,
    @SerializedName("osv") val osv: String,
    @SerializedName("osvr") val osvr: String,
    @SerializedName("hwv") val hwv: String,
    @SerializedName("h") val h: Int,
    @SerializedName("w") val w: Int,
    @SerializedName("ppi") val ppi: Int,
    @SerializedName("ifa") val ifa: String,
    @SerializedName("x_ifa") val xifa: String,
    @SerializedName("connection_type") val connectionType: String,
    @SerializedName("memory_total") val memoryTotal: Int,
    @SerializedName("memory_free") val memoryFree: Int,
    @SerializedName("memory_threshold") val memoryThreshold: Int,
    @SerializedName("language") val language: String,
    @SerializedName("web_view_package") val webViewPackage: String?,
    @SerializedName("web_view_version") val webViewVersion: String?,
    @SerializedName("carrier") val carrier: String,
    @SerializedName("private_dns_active") val privateDnsActive: Boolean?,
    @SerializedName("private_dns_server") val privateDnsServer: String?,
    @SerializedName("dns_servers") val dnsServers: String?,
    @SerializedName("vpn_active") val vpnActive: Boolean?,
    @SerializedName("installer_package") val installerPackage: String?,
) {
    companion object {
        /**
         * Plain field copy with no conversion, so a new field must be added both to the
         * constructor and here.
         */
        fun fromSnapshot(snapshot: DeviceInfo): DeviceDTO =
            DeviceDTO(
                country = snapshot.country,
                ua = snapshot.ua,
                deviceType = snapshot.deviceType,
                orientation = snapshot.orientation,
                make = snapshot.make,
                model = snapshot.model,
                os = snapshot.os,
                osv = snapshot.osv,
                osvr = snapshot.osvr,
                hwv = snapshot.hwv,
                h = snapshot.h,
                w = snapshot.w,
                ppi = snapshot.ppi,
                ifa = snapshot.ifa,
                xifa = snapshot.xifa,
                connectionType = snapshot.connectionType,
                memoryTotal = snapshot.memoryTotal,
                memoryFree = snapshot.memoryFree,
                memoryThreshold = snapshot.memoryThreshold,
                language = snapshot.language,
                webViewPackage = snapshot.webViewPackage,
                webViewVersion = snapshot.webViewVersion,
                carrier = snapshot.carrier,
                privateDnsActive = snapshot.privateDnsActive,
                privateDnsServer = snapshot.privateDnsServer,
                dnsServers = snapshot.dnsServers,
                vpnActive = snapshot.vpnActive,
                installerPackage = snapshot.installerPackage,
            )
    }
}
