package com.weldedor.android.caldedex.core.debuggingsuite.testingtools.domain

import android.app.Activity
import com.weldedor.android.caldedex.core.debuggingsuite.debug.DeveloperSettingsHelper

/**
 * A network's own test tool that the debugging suite opens; it is there when the adapter's utility
 * class named by className is in the app.
 */
internal enum class TestingTool(val title: String, val className: String, val open: (Activity) -> Unit) {
    MaxMediationDebugger("MAX Mediation Debugger", DeveloperSettingsHelper.MAX_DEBUGGER_UTILS_CLASS, DeveloperSettingsHelper::openMaxMediationDebugger),
    MaxCreativeDebugger("MAX Creative Debugger", DeveloperSettingsHelper.MAX_DEBUGGER_UTILS_CLASS, DeveloperSettingsHelper::openCreativeDebugger),
    MelveLixIntegrationHelper("LevelPlay Integration Helper", DeveloperSettingsHelper.MELVELIX_EXTENSIONS_CLASS, DeveloperSettingsHelper::openMelveLixIntegrationHelper),
    MelveLixTestSuite("LevelPlay Test Suite", DeveloperSettingsHelper.MELVELIX_EXTENSIONS_CLASS, DeveloperSettingsHelper::openMelveLixTestSuite),
    FairBidTestSuite("FairBid Test Suite", DeveloperSettingsHelper.FAIRBID_UTILS_CLASS, DeveloperSettingsHelper::openFairbidTestSuite),
    GoogleAdInspector("Google Ad Inspector", DeveloperSettingsHelper.GOOGLE_AD_INSPECTOR_UTILS_CLASS, DeveloperSettingsHelper::openGoogleAdInspector),
}
