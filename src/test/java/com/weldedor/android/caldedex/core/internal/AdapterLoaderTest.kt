/*
 * Loads interstitials against a waterfall of two networks of the test's own. One network's ads
 * throw on load; the other's ads load reporting an eCPM taken from a shared volatile field. The
 * first load shows the throwing instance failing as unexpected while the waterfall's eCPM stands.
 * Between later loads, the test switches internal toggles and changes the reported value to see
 * when the reported eCPM replaces the waterfall's.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.caldedex.core.api.entities.InstanceError
import com.drabenex.caldedex.core.api.entities.InstanceResult
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.MediationNetwork
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.loadInterstitial
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The waterfall's instances load through the adapter loader: an adapter that throws fails as unexpected; a reported eCPM by its toggles. */
@RunWith(RobolectricTestRunner::class)
class AdapterLoaderTest {
    /** A network of the test's own: its ads throw on load (class [Throwing]) or load reporting [reported] as their eCPM. */
    open class Network(private val throws: Boolean) : MediationNetwork {
        /**
         * Each call builds a new Loadable. When throws is set, load fails its check with an
         * IllegalStateException before any listener hears of it.
         */
        private fun ad() = object : Loadable {
            override var loadListener: LoadableListener? = null
            override fun load() {
                check(!throws) { "the network broke" }
                // The reported value is read at load time, so a value the test sets between loads
                // applies to the next load. It is passed as a string under reported_ecpm.
                loadListener?.onLoaded(AdapterLoadInfo(extras = mapOf("reported_ecpm" to reported)))
            }
            override fun destroy() = Unit
        }.success()

        override suspend fun initialize(params: Map<String, Any?>, context: Context, activity: WeakReference<Activity>) = Unit.success()
        override suspend fun isInitialized(params: Map<String, Any?>, context: Context) = true.success()
        /**
         * Every format gets the same kind of ad, so this network also serves banners, rewarded,
         * app open and native.
         */
        override suspend fun createBannerAdapter(bannerSize: BannerSize, params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = ad()
        override suspend fun createInterstitialAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = ad()
        override suspend fun createRewardedAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = ad()
        override suspend fun createAppOpenAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = ad()
        override suspend fun createNativeAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = ad()
    }

    /**
     * These subclasses have no-argument constructors, so the waterfall can name each one by its
     * class name.
     */
    class Throwing : Network(true)
    class Reporting : Network(false)

    private val backend = AdBackend.start()

    /**
     * The cast fails the test if the load does not end in a LoadResult.
     */
    private fun load() = loadInterstitial("interstitial") as LoadResult

    /**
     * Reads the last instance, which is the one that loaded: the reporting network, second in the
     * waterfall.
     */
    private fun LoadResult.loadedEcpm() = (instances.last() as InstanceResult.Success).ecpm

    @Test
    fun anAdapterThatThrowsFailsAndTheReportedEcpmFollowsItsToggles() {
        // The first instance's adapter throws on load; the second (eCPM 10) loads.
        backend.setWaterfall(linkedMapOf("Throwing" to Throwing::class.java.name, "Reporting" to Reporting::class.java.name))
        AppHost.start()
        // Waits until the SDK reports itself initialized, and yields the host's controller once it
        // does.
        AdSdkHost.await { AppHost.controller.get().takeIf { ServiceLocator.isSdkInitialized() } }
        // The value 1.5 differs from the waterfall's 10, so the assertions can tell which eCPM was
        // used.
        reported = "1.5"
        val plain = load()
        assertEquals(InstanceError.Unexpected, (plain.instances[0] as InstanceResult.Failure).error)
        // Without the override toggle the waterfall's eCPM stands.
        assertEquals(10f, plain.loadedEcpm())

        // With it, the adapter's reported eCPM replaces it; a reported 0 is ignored only with its own toggle.
        CaldeDexToggles.setInternalToggles(setOf("use_settings_placements_enabled", "reported_ecpm_override"))
        assertEquals(1.5f, load().loadedEcpm())
        reported = "0"
        // With only the override toggle on, a reported 0 is taken as it is, giving an eCPM of 0.
        assertEquals(0f, load().loadedEcpm())
        CaldeDexToggles.setInternalToggles(setOf("use_settings_placements_enabled", "reported_ecpm_override", "ignore_reported_ecpm_zero_enabled"))
        // Adding the ignore toggle sets the reported 0 aside, and the waterfall's 10 stands again.
        assertEquals(10f, load().loadedEcpm())
    }

    companion object {
        /**
         * Volatile because the test thread writes it while ad loads read it, possibly on other
         * threads.
         */
        @Volatile
        var reported: String = "0"
    }
}
