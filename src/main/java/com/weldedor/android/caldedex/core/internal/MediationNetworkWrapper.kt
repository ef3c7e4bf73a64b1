/*
 * Wraps one partner ad network so the rest of the SDK can initialize it once and create its
 * interstitial, native, rewarded, app-open and banner adapters. Before each call to the network, a
 * parameter map is assembled from the caller's partner config plus the current consent payload and
 * user properties, fetched fresh each time. Initialization is shared: concurrent callers join a
 * single launched job guarded by a mutex. A failed result is cached and returned to later callers.
 * Adapter creation works only when the network is also a MediationNetwork; otherwise each load
 * method yields AdapterLoadError.UnsupportedType.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.caldedex.core.api.Banner
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.consent.ConsentConfiguration
import com.drabenex.caldedex.core.domain.consent.EconomicArea
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.MediationNetwork
import com.drabenex.caldedex.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Owns the init state for a single network instance. Only network, contextHolder, consentSource
 * and userPropertiesHolder are read by the code here.
 */
internal class MediationNetworkWrapper(
    val network: InitializableNetwork,
    val contextHolder: CoroutineContextProvider,
    val configStore: NetworkRepository2,
    val consentSource: PayloadSource,
    val settingsStore: Clock2,
    val userPropertiesHolder: UserPropertiesStore
) {
    /**
     * Guards the check-then-launch of initJob so two concurrent callers cannot both start
     * network.initialize.
     */
    private val initMutex = Mutex()
    /**
     * The single in-flight or last-finished initialization job; every caller that enters while it
     * is active waits on this same job.
     */
    private lateinit var initJob: Job
    /**
     * Written only inside initJob, and read only after joining it, so callers see the value from
     * the run they waited on.
     */
    private lateinit var initResult: Either<AdapterLoadError, Unit>

    suspend fun initialize(
        partnerNetworkConfig: InitPartner,
        context: Application,
        activityProvider: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        /* Skip initialization when the network reports itself as already initialized */
        val isAlreadyInitialized = network.isInitialized(buildRequestParams(partnerNetworkConfig), context)
        // An error from the isInitialized probe is returned as is, and no initialization is
        // attempted.
        when (isAlreadyInitialized) {
            is Either.Error -> return error(isAlreadyInitialized.error)
            is Either.Success -> {
                // Compared with == true, so only an explicit true skips initialization and any
                // other value falls through to the normal path.
                if (isAlreadyInitialized.value == true) return success(Unit)
            }
        }

        // A previous failed run is returned without retrying, so once initResult is an Error every
        // later call gets that same error unless the isInitialized probe above reports true.
        if (::initResult.isInitialized && initResult is Either.Error) {
            return initResult
        }

        initMutex.withLock {
            // A finished job is no longer active, so a call that arrives after a completed run
            // starts a new network.initialize, while a call during a run reuses it.
            if (!::initJob.isInitialized || !initJob.isActive) {
                // Launched in its own scope built from the provider's context rather than in the
                // caller's scope, so cancelling one waiting caller does not cancel the shared
                // initialization for the others.
                initJob = CoroutineScope(contextHolder.coroutineContext.value).launch {
                    // The params are rebuilt here, so consent and user properties are fetched
                    // again and may differ from the map used by the isInitialized probe.
                    initResult = network.initialize(
                        buildRequestParams(partnerNetworkConfig),
                        context,
                        activityProvider
                    )
                }
            }
        }

        // Joined outside the lock so waiting callers do not hold initMutex, and later arrivals can
        // still check the job.
        initJob.join()
        return initResult
    }

    /**
     * Returns a new map built from a copy of partnerNetworkConfig.params, so the caller's params
     * are never modified, and it is the only builder here that adds adapter_user_id.
     */
    private suspend fun buildRequestParams(partnerNetworkConfig: InitPartner): Map<String, Any> {
        val partnerNetworkConfigParams = partnerNetworkConfig.params
        val consentPayload = consentSource.fetchPayload()
        val userProperties = userPropertiesHolder.userProperties.get()
        // Keys are added after the copy, so a partner param with the same key is overwritten by
        // the value added here.
        return partnerNetworkConfigParams.toMutableMap().apply {
            consentPayload.apply {
                // Each consent field is added only when it is non-null. For example,
                // hasUserConsent = true with doNotSell = null yields only the has_user_consent
                // key, and no do_not_sell entry.
                consentInformation.hasUserConsent?.let {
                    put("com_drabenex_caldedex_has_user_consent", it)
                }
                consentInformation.doNotSell?.let {
                    put("com_drabenex_caldedex_do_not_sell", it)
                }
                consentInformation.isChildDirected?.let {
                    put("com_weldedor_caldedex_is_child_directed", it)
                }
                economicArea?.let {
                    put("com_drabenex_caldedex_economic_area", it)
                }
            }
            // Called after the four consent keys, so anything it puts with the same keys replaces
            // them.
            addConsentExtras(this)
            // Custom properties are forwarded only while this toggle is on; the user id below is
            // added regardless of the toggle.
            if (CaldeDexToggles.sendUserCustomPropertiesToAdapters)
                put(
                    "adapter_user_custom_properties",
                    userProperties.customProperties.all
                )
            userProperties.userId?.let {
                put("adapter_user_id", it)
            }
        }
    }

    /**
     * The result is whatever createInterstitialAdapter returns, or an UnsupportedType error when
     * the network cannot mediate. Initialization is not checked or triggered here.
     */
    suspend fun loadInterstitialAdapter(
        networkConfig: Map<String, Any>,
        context: Application,
        activityProvider: WeakReference<Activity>
    ) = (network as? MediationNetwork)?.let { network ->

        val consentPayload = consentSource.fetchPayload()
        // Unlike buildRequestParams, this builder adds no adapter_user_id; userProperties is read
        // only for the custom properties.
        val userProperties = userPropertiesHolder.userProperties.get()
        network.createInterstitialAdapter(
            networkConfig.toMutableMap().apply {
                consentPayload.apply {
                    consentInformation.hasUserConsent?.let {
                        put("com_drabenex_caldedex_has_user_consent", it)
                    }
                    consentInformation.doNotSell?.let {
                        put("com_drabenex_caldedex_do_not_sell", it)
                    }
                    consentInformation.isChildDirected?.let {
                        put("com_weldedor_caldedex_is_child_directed", it)
                    }
                    economicArea?.let {
                        put("com_drabenex_caldedex_economic_area", it)
                    }
                }
                addConsentExtras(this)
                if (CaldeDexToggles.sendUserCustomPropertiesToAdapters) {
                    put(
                        "adapter_user_custom_properties",
                        userProperties.customProperties.all
                    )
                }
            },
            context,
            activityProvider
        )
    } ?: error(AdapterLoadError.UnsupportedType)

    /**
     * Builds the same map as the interstitial path, with consent keys, consent extras and toggled
     * custom properties, and hands it to createNativeAdapter.
     */
    suspend fun loadNativeAdapter(
        networkConfig: Map<String, Any>,
        context: Application,
        activityProvider: WeakReference<Activity>
    ) = (network as? MediationNetwork)?.let { network ->

        val consentPayload = consentSource.fetchPayload()
        val userProperties = userPropertiesHolder.userProperties.get()
        network.createNativeAdapter(
            networkConfig.toMutableMap().apply {
                consentPayload.apply {
                    consentInformation.hasUserConsent?.let {
                        put("com_drabenex_caldedex_has_user_consent", it)
                    }
                    consentInformation.doNotSell?.let {
                        put("com_drabenex_caldedex_do_not_sell", it)
                    }
                    consentInformation.isChildDirected?.let {
                        put("com_weldedor_caldedex_is_child_directed", it)
                    }
                    economicArea?.let {
                        put("com_drabenex_caldedex_economic_area", it)
                    }
                }
                addConsentExtras(this)
                if (CaldeDexToggles.sendUserCustomPropertiesToAdapters) {
                    put(
                        "adapter_user_custom_properties",
                        userProperties.customProperties.all
                    )
                }
            },
            context,
            activityProvider
        )
    } ?: error(AdapterLoadError.UnsupportedType)

    /**
     * Builds the same map as the interstitial and native paths and passes it, with the context and
     * activity reference, to createRewardedAdapter.
     */
    suspend fun loadRewardedAdapter(
        partnerNetworkConfig: Map<String, Any>,
        context: Application,
        activityProvider: WeakReference<Activity>,
    ) = (network as? MediationNetwork)?.let { network ->

        val consentPayload = consentSource.fetchPayload()
        val userProperties = userPropertiesHolder.userProperties.get()
        network.createRewardedAdapter(
            partnerNetworkConfig.toMutableMap().apply {
                consentPayload.apply {
                    consentInformation.hasUserConsent?.let {
                        put("com_drabenex_caldedex_has_user_consent", it)
                    }
                    consentInformation.doNotSell?.let {
                        put("com_drabenex_caldedex_do_not_sell", it)
                    }
                    consentInformation.isChildDirected?.let {
                        put("com_weldedor_caldedex_is_child_directed", it)
                    }
                    economicArea?.let {
                        put("com_drabenex_caldedex_economic_area", it)
                    }
                }
                addConsentExtras(this)
                if (CaldeDexToggles.sendUserCustomPropertiesToAdapters) {
                    put(
                        "adapter_user_custom_properties",
                        userProperties.customProperties.all
                    )
                }
            },
            context,
            activityProvider,
        )
    } ?: error(AdapterLoadError.UnsupportedType)

    /**
     * Differs from the other load methods: consent is passed as a ConsentConfiguration converted
     * by asParameters, addConsentExtras is not called, no user properties are read, and adapter
     * toggle names are added as flags.
     */
    suspend fun loadAppOpenAdapter(
        partnerNetworkConfig: Map<String, Any>,
        context: Application,
        activityProvider: WeakReference<Activity>,
    ) = (network as? MediationNetwork)?.let { network ->

        val consentPayload = consentSource.fetchPayload()
        // Null consent fields stay null in the configuration, and a present economicArea is
        // wrapped in EconomicArea.
        val consentConfig = consentPayload.let {
            ConsentConfiguration(
                hasUserConsent = it.consentInformation.hasUserConsent,
                doNotSell = it.consentInformation.doNotSell,
                isChildDirected = it.consentInformation.isChildDirected,
                economicArea = it.economicArea?.let(::EconomicArea)
            )
        }
        network.createAppOpenAdapter(
            partnerNetworkConfig.toMutableMap().apply {
                // putAll runs after the copy, so consent parameters override partner config keys
                // with the same name.
                putAll(consentConfig.asParameters())
            }.toMutableMap().apply {
                // Every adapter toggle is forwarded to the adapter as enabled
                CaldeDexToggles.all.filter { it.startsWith("adapter_") }.forEach {
                    // Each toggle name with the adapter_ prefix is put with the value true,
                    // overwriting any partner or consent entry of that name.
                    put(it, true)
                }
            },
            context,
            activityProvider
        )
    } ?: error(AdapterLoadError.UnsupportedType)

    /**
     * Same map building as the interstitial path, but the public Banner.Size is first converted to
     * the BannerSize passed ahead of the map.
     */
    suspend fun loadBannerAdapter(
        size: Banner.Size,
        partnerNetworkConfig: Map<String, Any>,
        context: Application,
        activityProvider: WeakReference<Activity>
    ) = (network as? MediationNetwork)?.let { network ->
        val bannerSize = BannerSize.from(size)
        // Consent and user properties are fetched after the size conversion on every call, so each
        // banner adapter sees the current values.
        val consentPayload = consentSource.fetchPayload()
        val userProperties = userPropertiesHolder.userProperties.get()
        network.createBannerAdapter(
            bannerSize,
            partnerNetworkConfig.toMutableMap().apply {
                consentPayload.apply {
                    consentInformation.hasUserConsent?.let {
                        put("com_drabenex_caldedex_has_user_consent", it)
                    }
                    consentInformation.doNotSell?.let {
                        put("com_drabenex_caldedex_do_not_sell", it)
                    }
                    consentInformation.isChildDirected?.let {
                        put("com_weldedor_caldedex_is_child_directed", it)
                    }
                    economicArea?.let {
                        put("com_drabenex_caldedex_economic_area", it)
                    }
                }
                addConsentExtras(this)
                if (CaldeDexToggles.sendUserCustomPropertiesToAdapters) {
                    put(
                        "adapter_user_custom_properties",
                        userProperties.customProperties.all
                    )
                }
            },
            context,
            activityProvider
        )
    } ?: error(AdapterLoadError.UnsupportedType)
}
