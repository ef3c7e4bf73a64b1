package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.InitSettings
import com.weldedor.android.caldedex.core.debuggingsuite.debug.DeveloperSettingsHelper

/**
 * Derives the init flags from the InitSettings. The developer settings' test-mode override, when
 * set, forces the test flag.
 */
internal object InitConfigMapper {
    @JvmStatic
    fun map(settings: InitSettings): InitConfig =
        InitConfig(
            test = DeveloperSettingsHelper.overrideTestMode ?: settings.test,
            verbose = settings.verbose,
        )
}
