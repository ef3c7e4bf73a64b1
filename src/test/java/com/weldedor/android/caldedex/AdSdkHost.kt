package com.weldedor.android.caldedex

import android.os.Looper
import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.drabenex.caldedex.core.api.entities.InitResult
import com.drabenex.caldedex.core.api.entities.InitSettings
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.backend.AdBackend
import java.util.concurrent.atomic.AtomicReference
import org.robolectric.Shadows.shadowOf

/** Waits on the ad SDK under the app's host, running the main looper meanwhile. */
internal object AdSdkHost {
    fun <T : Any> await(timeoutMs: Long = 60000, value: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out; the ad backend got ${AdBackend.start().received()}")
    }

    /** The game's start again, with these settings; answers what the SDK calls back. */
    fun initialize(settings: InitSettings = InitSettings.Builder().build()): InitResult {
        val result = AtomicReference<InitResult>()
        CaldeDexSdk.initialize(AppHost.controller.get(), "turboteam-android", settings, { result.set(it) })
        return await { result.get() }
    }

    /** The latest init request the ad backend got. */
    fun lastInitRequest(): String =
        AdBackend.start().received().last { it.path.endsWith("/caldedex/init") }.body
}
