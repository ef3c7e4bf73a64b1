package com.weldedor.android.caldedex.core.internal

/**
 * Whether this device is a test device, as the init response or the local toggle said.
 */
data class TestDeviceSettings(val isTestDevice: Boolean)
