package com.weldedor.android.caldedex

import android.os.Looper
import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.drabenex.caldedex.core.api.entities.InitResult
import com.drabenex.caldedex.core.api.entities.InitSettings
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.internal.InitializationStatus
import com.weldedor.android.caldedex.core.internal.ServiceLocator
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

    /** The game's start, which the server refuses by disabling the app (with these toggles too), so that a test's own start may follow. */
    fun startRefused(vararg toggles: String) {
        AdBackend.start().setApp("turboteam-android", "caldedex-session-1", setOf("interstitial"), emptyMap(),
            setOf("app_disabled", *toggles))
        AppHost.start()
        await { (ServiceLocator.initializationStatus.currentStatus() == InitializationStatus.FAILED).takeIf { it } }
    }

    /** The latest init request the ad backend got. */
    fun lastInitRequest(): String =
        AdBackend.start().received().last { it.path.endsWith("/caldedex/init") }.body
}
