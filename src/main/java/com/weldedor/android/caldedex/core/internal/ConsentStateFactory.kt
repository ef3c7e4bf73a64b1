/*
 * Assembles the InitializationRequest by gathering the session name, user properties, device info,
 * app status and consent payload from injected sources, then logging which privacy strings the
 * consent payload carries. createConsentState reads the sources one after another and then builds
 * the request. Each companion extension inspects one nullable field of ConsentData.privacyStrings
 * and logs it only when it is present. It logs presence at info level and the raw value at debug
 * level. Stats, A/B test debugging data and the two constructor flags are copied into the request
 * as they stand.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.UserProperties
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.abtests.domain.ABTestService

internal class ConsentStateFactory(
    private val isTestMode: Boolean,
    private val isConsentRequired: Boolean,
    private val appInfoCollector: AppDetails,
    private val deviceInfoCollector: SuspendTask,
    private val appStatusRepository: AppStatusSource,
    private val consentDataProvider: ConsentInfoProvider,
    private val userPropertiesRepository: UserPropertiesStore,
    private val cacheRegistry: CacheRegistry,
    private val globalStatService: GlobalStatService,
    private val behavioralStatsService: BehavioralStatsService,
    private val abTestService: ABTestService
) {
    /**
     * The five reads run sequentially, not concurrently, so the call waits for each in turn.
     * Logging happens before the request is built, so the log lines appear even if a later stats
     * call throws.
     */
    suspend fun createConsentState(): InitializationRequest {
        // A missing metadata name becomes an empty session id rather than null.
        val sessionId = cacheRegistry.metadata.name.orEmpty()
        val userProperties: UserProperties = userPropertiesRepository.userProperties.get()
        val device = deviceInfoCollector.collectDeviceInfo()
        val appStatus = appStatusRepository.get()
        val data = consentDataProvider.fetchPayload()

        data.logGdprApplies()
        data.logUspPrivacyString()
        data.logUspPrivacyStringAlt()
        data.logAddtlConsent()
        data.logTcString()
        data.logGppString()

        // isConsentRequired is passed as verbose, and appDetails receives the AppDetails
        // collaborator itself rather than a value read from it.
        return InitializationRequest(
            sessionId = sessionId,
            test = isTestMode,
            verbose = isConsentRequired,
            userProperties = userProperties,
            appDetails = appInfoCollector,
            device = device,
            appStatus = appStatus,
            consent = data,
            globalStatsReport = globalStatService.createStats(GlobalStats.Source.SDK_EVENT),
            behavioralStatsReportTimeSeries = behavioralStatsService.currentStats(),
            debugging = abTestService.debugging
        )
    }

    /**
     * These extensions are private to the companion, so they can be called only from inside this
     * class.
     */
    companion object {
        private fun ConsentData.logGdprApplies() {
            val gdprApplies = privacyStrings.gdprApplies

            // A null gdprApplies writes nothing; any Int, including 0, counts as present and is
            // logged.
            gdprApplies?.let {
                CaldeDexLogger.info(Category.initTag) { gdprAppliesPresentMessage() }
                CaldeDexLogger.debug(Category.initTag) { gdprAppliesMessage(it) }
            }
        }

        /**
         * This reads privacyStrings.tcString, and the messages use the IABTCF_TCString labels.
         */
        private fun ConsentData.logUspPrivacyString() {
            // Only a non-null value is logged; an empty string still counts as present.
            val uspStringLegacyTCF1 = privacyStrings.tcString
            if (uspStringLegacyTCF1 != null) {
                CaldeDexLogger.info(Category.initTag) { tcStringPresentMessage() }
                CaldeDexLogger.debug(Category.initTag) { tcStringMessage(uspStringLegacyTCF1) }
            }
        }

        /**
         * Reads privacyStrings.usPrivacyString and, when it is non-null, logs it under the
         * IABUSPrivacy_String labels.
         */
        private fun ConsentData.logUspPrivacyStringAlt() {
            val uspStringAlternativeLegacy = privacyStrings.usPrivacyString
            if (uspStringAlternativeLegacy != null) {
                CaldeDexLogger.info(Category.initTag) { uspStringPresentMessage() }
                CaldeDexLogger.debug(Category.initTag) { uspStringMessage(uspStringAlternativeLegacy) }
            }
        }

        /**
         * Reads privacyStrings.acString and, when it is non-null, logs it under the
         * IABTCF_AddtlConsent labels.
         */
        private fun ConsentData.logAddtlConsent() {
            val addtlConsent = privacyStrings.acString
            if (addtlConsent != null) {
                CaldeDexLogger.info(Category.initTag) { addtlConsentPresentMessage() }
                CaldeDexLogger.debug(Category.initTag) { addtlConsentContentMessage(addtlConsent) }
            }
        }

        /**
         * This reads privacyStrings.gppString, and the messages use the IABGPP_gppString labels.
         */
        private fun ConsentData.logTcString() {
            val tcString = privacyStrings.gppString
            if (tcString != null) {
                CaldeDexLogger.info(Category.initTag) { gppStringPresentMessage() }
                CaldeDexLogger.debug(Category.initTag) { gppStringMessage(tcString) }
            }
        }

        /**
         * This reads privacyStrings.gppSectionId, and the messages use the IABGPP_gppSectionId
         * labels.
         */
        private fun ConsentData.logGppString() {
            val gppString = privacyStrings.gppSectionId

            if (gppString != null) {
                CaldeDexLogger.info(Category.initTag) { gppSectionIdPresentMessage() }
                CaldeDexLogger.debug(Category.initTag) { gppSectionIdMessage(gppString) }
            }
        }

        /**
         * Builders for the fixed log texts. The "present" messages go to info level and carry no
         * value, while the "contents" messages below embed the raw field for debug output.
         */
        private fun gdprAppliesPresentMessage(): String {
            return "IABTCF_gdprApplies is present"
        }

        private fun uspStringPresentMessage(): String {
            return "IABUSPrivacy_String is present"
        }

        private fun addtlConsentPresentMessage(): String {
            return "IABTCF_AddtlConsent is present"
        }

        private fun tcStringPresentMessage(): String {
            return "IABTCF_TCString is present"
        }

        private fun gppStringPresentMessage(): String {
            return "IABGPP_gppString is present"
        }

        private fun gppSectionIdPresentMessage(): String {
            return "IABGPP_gppSectionId is present"
        }

        /**
         * gdprApplies is formatted as a decimal Int, so a value of 1 logs as "IABTCF_gdprApplies
         * contents: 1".
         */
        private fun gdprAppliesMessage(gdprApplies: Int): String {
            return "IABTCF_gdprApplies contents: $gdprApplies"
        }

        private fun uspStringMessage(uspRawContent: String): String {
            return "IABUSPrivacy_String contents: $uspRawContent"
        }

        private fun addtlConsentContentMessage(addtlConsentContent: String): String {
            return "IABTCF_AddtlConsent contents: $addtlConsentContent"
        }

        private fun tcStringMessage(tcStringContent: String): String {
            return "IABTCF_TCString contents: $tcStringContent"
        }

        private fun gppStringMessage(gppContent: String): String {
            return "IABGPP_gppString contents: $gppContent"
        }

        private fun gppSectionIdMessage(gppSectionId: String): String {
            return "IABGPP_gppSectionId contents: $gppSectionId"
        }
    }
}
