/*
 * Runs the SDK start-up as one suspend sequence: it readies local services and stored consent and
 * settings, sends the init request, then branches on the returned Either. On an error it reports
 * the failure, flushes tracked errors and hands the InitResult.Error to onInitResult. On success
 * it pushes the received configuration into many services, initializes the mediation networks
 * either before or after calling onInitResult with InitResult.Success, and finally passes the
 * network results to onMediationResult. Each callback runs inside withContext on
 * initializer.contextProvider.context.value, and onMediationResult is reached only on the success
 * path, after onInitResult.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.InitResult
import com.drabenex.caldedex.core.api.entities.InitSettings
import com.drabenex.caldedex.core.api.entities.MediationResult
import com.drabenex.caldedex.core.api.entities.NetworkInitResult
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the collaborators for a single init: the initializer supplies every service, settings
 * supplies the caller's options, and the two callbacks receive the outcomes.
 */
internal class InitializeCoroutine(
    private val initializer: AdapterInitializer,
    private val settings: InitSettings,
    private val onInitResult: (InitResult) -> Unit,
    private val onMediationResult: (MediationResult) -> Unit,
) {
    /**
     * Suspends until the whole sequence is done, including both callbacks when it succeeds; steps
     * within each branch run in the order written, apart from the error-sending jobs launched on
     * the error reporter's own scope.
     */
    suspend fun run() {
        // The monitor is started if any one of the three network-aware toggles is on.
        if (
            CaldeDexToggles.isNetworkAwareRetryEnabled ||
            CaldeDexToggles.isNetworkAwareInitGatingEnabled ||
            CaldeDexToggles.isBannerNetworkAwareRetryEnabled
        ) {
            CaldeDexLogger.debug(tag = InitLogCategory.initTag, message = ::connectivityMonitorMessage)
            // The connectivity monitor is only needed by the network-aware features.
            (ServiceLocator.appVisibility.value as AppVisibilityProvider)
                .observe(initializer.application)
        }
        initializer.globalStatService.start()
        initializer.lifecycle.subscribeToLifecycleEvents()
        // The debugger suite and DeveloperSettingsHelper are given the same data store before
        // initTestMode reads from it.
        initializer.debuggerSuite.setDataStore(initializer.dataStore)
        DeveloperSettingsHelper.setDataStore(initializer.dataStore)
        // The test-mode ads' switch and timings that TestModeConfigActivity kept.
        DeveloperSettingsHelper.initTestMode(initializer.dataStore)
        initializer.consentInfoSource.save(initializer.dataStore)
        // Skipped when the caller supplied no consent information, so only the save call above
        // touches the consent source in that case.
        settings.consentInformation?.let { initializer.consentInfoSource.saveConsent(it) }
        HealthCheck.initStarted(
            SdkInterface.Simplified,
            settings,
            initializer.appDetails.appKey,
        )
        settings.userProperties?.let {
            initializer.userPropertiesStore.mergeAttribution(it)
        }
        initializer.behavioralStatsService.update()
        initializer.sessionTracker.start()
        // Built after the consent saves above, and the same value goes both to the debugger suite
        // and into the init request.
        val consentInformation = initializer.consentStateFactory.createConsentState()
        initializer.debuggerSuite.setInitializationRequest(consentInformation)
        // The result is an Either: Error carries an InitResult.Error, and Success carries the
        // network configuration used by the success branch.
        val networkConfig = initializer.sendInitRequest(consentInformation)
        // The stored child-directed value is cleared only after the request that used the consent
        // state has been sent.
        if (CaldeDexToggles.isCleanSavedIsChildDirectedEnabled) {
            initializer.consentInfoSource.clearChildDirected()
        }
        val appDetails = initializer.appDetails
        if (CaldeDexToggles.isDebuggerSuiteEnabled) {
            initializer.debuggerSuite.setAppDetails(appDetails)
        }
        when (networkConfig) {
            is Either.Error -> {
                // This is an InitResult.Error, so the same object can be logged and passed
                // straight to onInitResult below.
                val initializeError = networkConfig.error
                if (!initializer.environment.isSandboxed()) {
                    CaldeDexLogger.startWithInitFailed()
                }
                initializer.mappingInitializer.reportInitFailure()

                if (CaldeDexToggles.trackingErrorEnabled) {
                    // getAndSet(true) returns the previous flag, so start runs only for the caller
                    // that first flips it, even though both branches contain this block.
                    if (!initializer.errorTracker.started.getAndSet(true)) {
                        initializer.errorTracker.start()
                    }
                    initializer.eventDispatcher.flush()
                    // Launched on the reporter's scope rather than this one, so run does not wait
                    // for pending errors to be sent.
                    initializer.errorReporter.coroutineScope.launch {
                        initializer.errorReporter.sendPendingErrors()
                    }
                }

                if (CaldeDexToggles.isDebuggerSuiteEnabled) {
                    initializer.debuggerSuite.setInitializationResult(initializeError.error())
                }

                CaldeDexLogger.error(
                    tag = InitLogCategory.initTag,
                    message = { initErrorMessage(initializeError) },
                )

                initializer.handleInitFailure(settings)
                initializer.setupHealthCheck(settings, CaldeDexToggles.forceTestDevice)
                HealthCheck.initFailed(SdkInterface.Simplified)
                // The failure is delivered only after the failure handling and health-check
                // updates above have run.
                withContext(initializer.contextProvider.context.value) { onInitResult(initializeError) }
            }
            is Either.Success -> {
                val config = networkConfig.value
                // The toggle can only turn test mode on: with config.isTestDevice false and
                // forceTestDevice true the result is true, while a false toggle leaves the config
                // value unchanged.
                val isTestDevice = config.isTestDevice || CaldeDexToggles.forceTestDevice
                initializer.testDevices.register(TestDeviceSettings(isTestDevice))

                initializer.handleInitSuccess(settings, networkConfig)
                initializer.setupHealthCheck(settings, isTestDevice)
                HealthCheck.initCompleted(SdkInterface.Simplified, config.partners)
                if (!initializer.environment.isSandboxed()) {
                    CaldeDexLogger.startWith(
                        InitConfigMapper.map(settings).test,
                        InitConfigMapper.map(settings).verbose,
                        config.loggersConfiguration,
                    )
                }
                // Init is finished before configureSettings applies the caller's settings together
                // with the received config.
                initializer.finishInit()
                initializer.configureSettings(settings, config)

                if (CaldeDexToggles.trackingErrorEnabled) {
                    if (!initializer.errorTracker.started.getAndSet(true)) {
                        initializer.errorTracker.start()
                    }
                    initializer.eventDispatcher.flush()
                    initializer.errorReporter.coroutineScope.launch {
                        initializer.errorReporter.sendPendingErrors()
                    }
                }

                CaldeDexLogger.info(tag = InitLogCategory.initTag, message = ::initSuccessMessage)
                initializer.mappingInitializer.initializeMappings(config.mappings)
                initializer.loadInfoTracker.track(config.viewabilityConfigurations)
                val segmentationSettings = config.segmentationSessionConfiguration
                // The session tracker is configured only when the config has segmentation settings
                // and the environment is not sandboxed.
                if (segmentationSettings != null && !initializer.environment.isSandboxed()) {
                    initializer.sessionTracker.configure(segmentationSettings)
                }

                initializer.applyConfig(config)
                // With deferred start off, ad repositories start here, before any network
                // initialization; otherwise they start once the network results exist.
                if (!CaldeDexToggles.isAdRepositoryDeferredStartEnabled) initializer.adRepositoryStarter.start()
                initializer.retryUnconvertedPurchases(initializer.scope)

                val adQualityConfiguration = config.adQualityConfiguration
                if (adQualityConfiguration != null) {
                    // Runs only when the config includes an ad quality entry, and initTimeout is
                    // read as milliseconds, so 3000 becomes a Duration of 3 seconds.
                    initializer.adQualityInitializer.initialize(
                        application = initializer.application,
                        configuration = AdQualityServiceConfiguration(
                            adQualityConfiguration.name,
                            adQualityConfiguration.className,
                            adQualityConfiguration.params,
                            config.initTimeout.toDuration(DurationUnit.MILLISECONDS)
                        ),
                        userPropertiesStore = initializer.userPropertiesStore
                    )
                }

                initializer.pluginInitializer.initialize(
                    application = initializer.application,
                    plugins = config.plugins
                )

                // Each partner's class name is registered before any network is initialized.
                config.partners.forEach { partner ->
                    initializer.adapterRegistry.register(partner.className)
                }

                // When the flag is on, the networks are initialized before the init callback.
                val earlyMediationResults = if (CaldeDexToggles.initCallbackWaitsForAdapters) {
                    // coroutineScope returns only once initializeNetworks and any coroutines it
                    // launches have completed.
                    coroutineScope { initializer.initializeNetworks(config) }
                } else {
                    null
                }
                // The boolean tells applyMediation whether the networks were already initialized
                // early.
                initializer.applyMediation(config, earlyMediationResults != null)
                config.cappingConfiguration?.let { initializer.cappingConfigurator.initialize(it) }

                if (CaldeDexToggles.isPurchasesNotifyUnconvertedEnabled) {
                    // Notifies unconverted purchases, one coroutine per flow.
                    coroutineScope {
                        // A failed read is ignored, so onInitResult is still delivered without any
                        // purchase notifications.
                        initializer.userPurchasesKeyValueSource.fold(
                            onError = { /* Cannot retrieve user purchases */ },
                            onValue = { entries ->
                                val byFlow = entries.groupBy {
                                    // Entries are grouped by flow id and reduced to their ids; for
                                    // example, three purchases whose statuses map to flows A, A
                                    // and B give {A: [id1, id2], B: [id3]} and launch two
                                    // coroutines.
                                    AppPurchaseNotifyStatus.fromValue(it.notifyStatus).flowId
                                }.mapValues { (_, value) -> value.map { it.id } }
                                byFlow.forEach { (flowId, transactionIds) ->
                                    launch {
                                        initializer.mapBackNotifyUnconvertedPurchases(flowId, transactionIds)
                                    }
                                }
                            }
                        )
                    }
                }

                // Reached only after the enclosing coroutineScope above has waited for every
                // notification coroutine to finish.
                withContext(initializer.contextProvider.context.value) {
                    onInitResult(InitResult.Success(config.sessionId))
                }

                // Networks not initialized before the callback are initialized now.
                val mediationResults = (earlyMediationResults
                    ?: coroutineScope { initializer.initializeNetworks(config) })
                        .also {
                            // Ad repositories start only after the networks were initialized.
                            if (CaldeDexToggles.isAdRepositoryDeferredStartEnabled) {
                                // The results come from initializeNetworks, whether they were
                                // computed before the callback or just now.
                                initializer.adRepositoryStarter.start()
                            }
                        }
                CaldeDexLogger.info(
                    tag = InitLogCategory.initTag,
                    message = { mediationResultsMessage(mediationResults) },
                )

                // The mediation callback always follows the init success callback and runs on the
                // same context provider.
                withContext(initializer.contextProvider.context.value) {
                    onMediationResult(mediationResults)
                }
            }
        }
    }

    /**
     * Passed as a function reference, so the debug message is built by this function rather than
     * inline.
     */
    private fun connectivityMonitorMessage() =
        "Initializing connectivity monitor for network-aware features."

    private fun initSuccessMessage() = "Init finished with success"

    /**
     * Combines the error's code and message, for example "Initialization failure: Code=5,
     * Message=timeout".
     */
    private fun initErrorMessage(initializeError: InitResult.Error) =
        "Initialization failure: Code=${initializeError.errorCode}, Message=${initializeError.message}"

    /**
     * Each network becomes "name success" or "name failed with error message", and the list prints
     * as, for example, "[A success, B failed with error timeout]".
     */
    private fun mediationResultsMessage(mediationResults: MediationResult) =
        "Mediation initialization results: ${
            mediationResults.networks.map {
                when (it) {
                    is NetworkInitResult.Success -> "${it.name} success"
                    is NetworkInitResult.Failure -> "${it.name} failed with error ${it.error.message}"
                }
            }
        }"
}
