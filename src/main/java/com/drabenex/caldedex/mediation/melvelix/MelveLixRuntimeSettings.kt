/*
 * Holds process-wide flags copied from the parsed init settings. They can be read anywhere but set
 * only through apply, so they keep their defaults until apply runs, and each later call overwrites
 * them.
 */
package com.drabenex.caldedex.mediation.melvelix

import android.content.Context

internal object MelveLixRuntimeSettings {

    var integrationTestSuiteEnabled: Boolean = false
        private set

    var adValidationEnabled: Boolean = true
        private set

    var impressionCallbackEnabled: Boolean = true
        private set

    var adReuseEnabled: Boolean = false
        private set

    fun apply(initParams: MelveLixInitParams, context: Context) {
        // The test suite is on if either the init config or the stored preference enables it;
        // neither source alone can turn it off.
        integrationTestSuiteEnabled =
            initParams.enableIntegrationTestSuite || TestSuitePrefs.isTestSuiteEnabled(context)
        adValidationEnabled = !initParams.invalidAdValidationDisabled
        impressionCallbackEnabled = initParams.useAdFormatImpressionCallback
        adReuseEnabled = initParams.adReuseEnabled
    }
}
