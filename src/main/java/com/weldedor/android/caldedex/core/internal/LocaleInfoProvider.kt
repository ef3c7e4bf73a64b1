/*
 * Supplies the carrier entry of the device-info map: initialize looks up the telephony service,
 * collect reads the operator name from it, and close drops it, after which collect reports an
 * empty carrier.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager

/** Reports the mobile network's operator name as the carrier; empty without a telephony service. */
class LocaleInfoProvider : DeviceInfoSource {

    private var telephonyManager: TelephonyManager? = null

    override fun initialize(application: Application) {
        telephonyManager = application.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }

    /**
     * Every level gets the same single entry.
     */
    override fun collect(level: InfoLevel): Map<String, *> =
        mapOf(DeviceInfoKey.CARRIER.toString() to telephonyManager?.networkOperatorName.orEmpty())

    override fun close() {
        telephonyManager = null
    }
}

typealias ExtendedInfoSource = LocaleInfoProvider
