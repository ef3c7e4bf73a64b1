/*
 * MediationNetworkWrapper builds the parameter map it passes to a network's initialize. It adds to
 * the partner's own params the consent from the consent payload source, the economic area, the
 * enabled toggles the adapters read and the user id. A RecordingNetwork keeps that map.
 * ServiceLocator is started before its consent and user sources are read, and everything is set
 * before wrapper.initialize runs.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Activity
import android.content.Context
import com.drabenex.caldedex.core.api.entities.ConsentInformation
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.mediation.ironsource.Consent
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A network's init parameters carry the consent the app set, the economic area of the init
 * answer, the adapter toggles and the user id, under the keys the adapters read.
 */
@RunWith(RobolectricTestRunner::class)
class MediationNetworkWrapperTest {

    /**
     * Stores the params it is given and reports success. isInitialized always answers false.
     */
    private class RecordingNetwork : InitializableNetwork {
        var received: Map<String, Any?> = emptyMap()
        override suspend fun initialize(params: Map<String, Any?>, context: Context, activity: WeakReference<Activity>) =
            Unit.success().also { received = params }
        override suspend fun isInitialized(params: Map<String, Any?>, context: Context): Either<AdapterLoadError, Boolean> =
            false.success()
    }

    @Test
    fun networkInitReceivesConsentTogglesAndUserId() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // Started before the locator's consent, time and user sources below are read.
        ServiceLocator.start(app)
        // Three toggles are set; below, only the adapter one must appear among the params while
        // capping_enabled must not.
        CaldeDexToggles.setInternalToggles(setOf("adapter_melvelix_test_suite", "capping_enabled", "consent_information_enabled"))
        val consentSource = ServiceLocator.consentInfoSource.value
        consentSource.updateConsent(ConsentInformation(hasUserConsent = true, doNotSell = false))
        consentSource.economicArea = "EEA"
        // The user id is set before initialize, since the wrapper reads it while building the
        // params.
        ServiceLocator.userPropertiesRepository.setNullableUserId("user-1")
        val network = RecordingNetwork()
        val wrapper = MediationNetworkWrapper(
            network, CoroutineContextProvider(), StatsRepository, ServiceLocator.consentPayloadSource.value,
            ServiceLocator.systemTimeProvider.value, ServiceLocator.userPropertiesRepository,
        )

        // The partner's own params hold only app_key. A WeakReference to null means no activity is
        // passed to the network.
        wrapper.initialize(InitPartner("x.Network", "melvelix", mapOf("app_key" to "key")), app, WeakReference(null))

        val params = network.received
        assertEquals("key", params["app_key"])
        assertEquals(true, params["com_drabenex_caldedex_has_user_consent"])
        // Consent.fromParams reads the doNotSell and economic-area values back from the map. The
        // !! also makes the test fail if any param value is null. isChildDirected stays null
        // because the app never set it.
        assertEquals(Consent(doNotSell = false, isChildDirected = null, economicArea = "EEA"), Consent.fromParams(params.mapValues { it.value!! }))
        // With child direction never set, the map has no key for it at all.
        assertFalse(params.containsKey("com_weldedor_caldedex_is_child_directed"))
        // This toggle reaches the network as a true-valued param, while the capping toggle below
        // is left out.
        assertEquals(true, params["adapter_melvelix_test_suite"])
        assertFalse(params.containsKey("capping_enabled"))
        // The user id set through the repository arrives under adapter_user_id.
        assertEquals("user-1", params["adapter_user_id"])
    }

    /** The wrapper's stats store; the init parameters never read it. */
    private object StatsRepository : NetworkRepository2 {
        /**
         * Every member answers empty, null or Unit, so nothing the wrapper might do with stats can
         * affect the params being checked.
         */
        override fun getNetworks(): List<String> = emptyList()
        override suspend fun fetchWaterfall(statsWaterfallResult: StatsWaterfallResult) = Unit
        override suspend fun fetchNetworkData(network: String): NetworkWaterfallExecutionDto? = null
        override fun saveNetworkTime(network: String, currentTime: Long) = Unit
        override fun updateNetworkTime(network: String, timeOfOpportunity: Long) = Unit
        override fun removeNetwork(network: String) = Unit
        override fun clearCache() = Unit
    }
}
