package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.cmp.CMPProvider

/** The CMP provider the app ships, found by its class name; null when the app ships none. */
internal object CMPProviderHolder {
    private const val UMP_PROVIDER = "com.weldedor.caldedex.tools.ump.CaldeDexGoogleUMPStandaloneCMPProvider"

    private val provider: CMPProvider? by lazy {
        runCatching { Class.forName(UMP_PROVIDER).getDeclaredConstructor().newInstance() as CMPProvider }.getOrNull()
    }

    fun provider(): CMPProvider? = provider
}
