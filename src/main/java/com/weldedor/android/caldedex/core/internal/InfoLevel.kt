package com.weldedor.android.caldedex.core.internal

/**
 * How much a device-info source reports. The sources compare ordinals (2 and up add screen, app
 * memory and build-detail keys, 3 and up the rest), so the order stays as declared. UNSET lets
 * each source use its own default level.
 */
enum class InfoLevel {
    UNSET,
    LOW,
    MEDIUM,
    HIGH,
}
