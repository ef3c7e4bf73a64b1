package com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.fullscreen

import android.content.Context
import com.drabenex.caldedex.core.domain.appopen.AppOpenAdapter
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.TestLoadParams

/** The test-mode app-open ad: a test fullscreen ad of its own format. */
internal class TestAppOpenAdapter(
    params: TestLoadParams,
    context: Context,
    adType: AdType,
) : TestFullScreenAdapter(params, context, adType), AppOpenAdapter
