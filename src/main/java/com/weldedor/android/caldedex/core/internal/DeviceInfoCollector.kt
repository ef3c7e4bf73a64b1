/*
 * Builds a DeviceInfo by merging the key-value output of several info providers through
 * AdapterRegistry and reading each entry by key name with a typed default. It derives the device
 * type from the screen size and adds an advertising id from the injected provider. The result is
 * passed through the injected Processor before it is returned. Network DNS details are included
 * only when the collectNetworkDnsInfo toggle is on.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles
import kotlin.math.pow
import kotlin.math.sqrt

internal class DeviceInfoCollector(
    private val advertisingIdProvider: AdvertisingIdProvider,
    private val deviceInfoSink: Processor,
) : SuspendTask {

    override suspend fun collectDeviceInfo(): DeviceInfo {
        val aggregator: DevicePropertyAggregator = AdapterRegistry.statsSink

        // The merged map is keyed by each key enum's toString, which is why every lookup below
        // converts its key the same way.
        val info = AdapterRegistry.mergeFrom(
            listOf(
                SoftwareInfoProvider::class,
                ConnectivityInfoProvider::class,
                HardwareInfoProvider::class,
                LocaleInfoProvider::class,
                MemoryStatsCollector::class,
                DevicePropertyAggregator::class,
                WebViewInfoProvider::class
            ),
            InfoLevel.UNSET
        )

        // A missing key falls back to the default, but a present value of another type makes the
        // as cast throw ClassCastException.
        val height = info.getOrElse(DeviceInfoKey.HARDWARE_PIXELS_HEIGHT.toString()) { 0 } as Int
        val width = info.getOrElse(DeviceInfoKey.HARDWARE_PIXELS_WIDTH.toString()) { 0 } as Int
        val density = info.getOrElse(DeviceInfoKey.HARDWARE_DENSITY_DPI.toString()) { 0 } as Int
        val country = info.getOrElse(DeviceInfoKey.SOFTWARE_COUNTRY.toString()) { "" } as String
        val userAgent = info.getOrElse(DeviceInfoKey.SOFTWARE_USER_AGENT.toString()) { "" } as String

        // Example: 1080 x 2400 px at 420 dpi gives 2.57 and 5.71 inches, a 6.27-inch diagonal, so
        // the device is a phone. A density of 0 yields Infinity, which gives tablet. When the size
        // is also 0 it yields NaN, which fails the comparison and gives phone.
        val widthInInches = width / density.toDouble()
        val heightInInches = height / density.toDouble()
        val diameterInInches = sqrt(widthInInches.pow(2) + heightInInches.pow(2))
        val deviceType = if (diameterInInches >= 7.0) {
            "tablet"
        } else {
            "phone"
        }

        val orientation = info.getOrElse(DeviceInfoKey.HARDWARE_ORIENTATION.toString()) { "portrait" } as String
        val manufacturer = info.getOrElse(DeviceInfoKey.HARDWARE_BRAND.toString()) { "" } as String
        val model = info.getOrElse(DeviceInfoKey.HARDWARE_MODEL.toString()) { "" } as String
        val osName = "android"
        val osVersion = info.getOrElse(DeviceInfoKey.SOFTWARE_OS_VERSION.toString()) { "0" } as String
        val osVersionFull = info.getOrElse(DeviceInfoKey.SOFTWARE_OS_VERSION_RELEASE.toString()) { "0" } as String
        val hwv = info.getOrElse(DeviceInfoKey.HARDWARE_HWD.toString()) { "" } as String
        // ifa comes from the merged map, while xifa is fetched separately from the advertising id
        // provider.
        val advertisingId = info.getOrElse(AdsInfoKey.ADS_IFA.toString()) { "" } as String

        val gaid = advertisingIdProvider.fetchAdvertisingId()

        val connectionType = info.getOrElse(DeviceInfoKey.CONNECTION_TYPE.toString()) { "" } as String

        // -1 marks memory figures that no provider reported.
        val memoryTotal = info.getOrElse(DeviceInfoKey.MEMORY_TOTAL.toString()) { -1 } as Int
        val memoryFree = info.getOrElse(DeviceInfoKey.MEMORY_FREE.toString()) { -1 } as Int
        val memoryThreshold = info.getOrElse(DeviceInfoKey.MEMORY_THRESHOLD.toString()) { -1 } as Int

        val language = info.getOrElse(DeviceInfoKey.SOFTWARE_LANGUAGE.toString()) { "" } as String
        val carrier = info.getOrElse(DeviceInfoKey.CARRIER.toString()) { "" } as String
        // These fields have no default and stay null when absent.
        val webViewPackageName = info[DeviceInfoKey.WEB_VIEW_PACKAGE_NAME.toString()] as String?
        val webViewPackageVersion = info[DeviceInfoKey.WEB_VIEW_PACKAGE_VERSION.toString()] as String?

        val privateDnsActive = info[DeviceInfoKey.PRIVATE_DNS_ACTIVE.toString()] as Boolean?
        val dnsServerHost = if (CaldeDexToggles.collectNetworkDnsInfo) {
            // The private DNS host and the DNS server list are read only when the toggle is on;
            // otherwise both are sent as null even if the map holds them.
            info[DeviceInfoKey.PRIVATE_DNS_SERVER.toString()] as String?
        } else {
            null
        }
        val dnsServerIps = if (CaldeDexToggles.collectNetworkDnsInfo) {
            info[DeviceInfoKey.DNS_SERVERS.toString()] as String?
        } else {
            null
        }
        val vpnActive = info[DeviceInfoKey.VPN_ACTIVE.toString()] as Boolean?
        val installerPackage = info[DeviceInfoKey.INSTALLER_PACKAGE.toString()] as String?

        val deviceInfo = DeviceInfo(
            country = country,
            carrier = carrier,
            ua = userAgent,
            deviceType = deviceType,
            orientation = orientation,
            make = manufacturer,
            model = model,
            os = osName,
            osv = osVersion,
            osvr = osVersionFull,
            hwv = hwv,
            h = height,
            w = width,
            ppi = density,
            ifa = advertisingId,
            xifa = gaid,
            connectionType = connectionType,
            memoryTotal = memoryTotal,
            memoryFree = memoryFree,
            memoryThreshold = memoryThreshold,
            language = language,
            webViewPackage = webViewPackageName,
            webViewVersion = webViewPackageVersion,
            privateDnsActive = privateDnsActive,
            privateDnsServer = dnsServerHost,
            dnsServers = dnsServerIps,
            vpnActive = vpnActive,
            installerPackage = installerPackage
        )

        // Whatever process returns is cast back to DeviceInfo, so a result of any other type
        // throws ClassCastException.
        return deviceInfoSink.process(deviceInfo) as DeviceInfo
    }
}
