/*
 * Opens AppLovin's on-device debugging screens from any Context. Each function gets the SDK
 * instance, and when none is returned it only logs a warning that an ad must be loaded first so
 * the SDK is initialized.
 */
package com.drabenex.caldedex.mediation.applovin.max

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import maxlogging.maxAdapter

fun openMediationDebugger(context: Context) {
    val sdk = AppLovinSdk.getInstance(context)
    if (sdk != null) {
        sdk.showMediationDebugger()
    } else {
        CaldeDexLogger.warning(Category.maxAdapter) { "Could not open MAX Mediation Debugger. You need to load an ad to ensure MAX's SDK is initialized." }
    }
}

fun openCreativeDebugger(context: Context) {
    val sdk = AppLovinSdk.getInstance(context)
    if (sdk != null) {
        // The creative debugger is switched on in the SDK settings before it is shown.
        sdk.settings.isCreativeDebuggerEnabled = true
        sdk.showCreativeDebugger()
    } else {
        CaldeDexLogger.warning(Category.maxAdapter) { "Could not open MAX Mediation Debugger. You need to load an ad to ensure MAX's SDK is initialized." }
    }
}
