package com.weldedor.android.caldedex.core.internal

import java.util.Locale

/** Keys of the merged device-info map; each one reads as its lowercased name, the form the sources write. */
enum class DeviceInfoKey {
    HARDWARE_BRAND,
    HARDWARE_MODEL,
    HARDWARE_DENSITY_DPI,
    HARDWARE_PIXELS_WIDTH,
    HARDWARE_PIXELS_HEIGHT,
    HARDWARE_ORIENTATION,
    HARDWARE_HWD,
    SOFTWARE_OS_VERSION,
    SOFTWARE_OS_VERSION_RELEASE,
    SOFTWARE_USER_AGENT,
    SOFTWARE_COUNTRY,
    SOFTWARE_LANGUAGE,
    INSTALLER_PACKAGE,
    CONNECTION_TYPE,
    CARRIER,
    PRIVATE_DNS_ACTIVE,
    PRIVATE_DNS_SERVER,
    DNS_SERVERS,
    VPN_ACTIVE,
    WEB_VIEW_PACKAGE_NAME,
    WEB_VIEW_PACKAGE_VERSION,
    MEMORY_TOTAL,
    MEMORY_FREE,
    MEMORY_THRESHOLD,
    MEMORY_APP_USAGE,
    MEMORY_APP_FREE_PERCENTAGE,
    MEMORY_APP_MAX,
    LIFECYCLE_APP_VISIBILITY,
    ADS_IFA;

    override fun toString(): String = name.lowercase(Locale.US)
}

typealias AdsInfoKey = DeviceInfoKey
