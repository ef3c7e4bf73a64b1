/*
 * Creates an ad quality service by reflection from the configured class name. It adds consent
 * extras, user custom properties and the user id to a copy of the params, then initializes the
 * service with a rebuilt configuration. Finally it publishes the service and its name on
 * AdQualityServiceProvider. It returns without doing anything when the toggle is off or the class
 * cannot be created, and logs that failure instead of throwing.
 */
package com.weldedor.android.caldedex.core.internal

import android.content.Context
import com.drabenex.caldedex.core.api.entities.UserProperties
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.caldedex.core.domain.adquality.domain.service.AdQualityService
import com.drabenex.caldedex.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

internal class AdQualityServiceInitializer {

    suspend fun initialize(application: Context, configuration: AdQualityServiceConfiguration, userPropertiesStore: UserPropertiesStore) {
        if (!CaldeDexToggles.isAdQualityEnabled) return

        // The class needs a no-argument constructor and must implement AdQualityService. A missing
        // class, a missing constructor or a failed cast all end in the catch.
        val adQualityService = try {
            Class.forName(configuration.className)
                .getDeclaredConstructor()
                .newInstance() as AdQualityService
        } catch (e: Exception) {
            CaldeDexLogger.info(InitLogCategory.initTag) { initFailedMessage(e) }
            return
        }
        val userProperties: UserProperties = userPropertiesStore.userProperties.get()
        // The params are copied so the incoming configuration stays unchanged. The user entries
        // are put after the consent extras, so they replace any key of the same name.
        val params = configuration.params.toMutableMap().apply {
            addConsentExtras(this)
            if (CaldeDexToggles.sendUserCustomPropertiesToAdapters) {
                put("adapter_user_custom_properties", userProperties.customProperties.all)
            }
            userProperties.userId?.let {
                put("adapter_user_id", it)
            }
        }

        adQualityService.initialize(
            application,
            AdQualityServiceConfiguration(
                configuration.name,
                configuration.className,
                params,
                configuration.initTimeout,
            ),
        )

        // The provider is set only after initialize returns, so it never holds a service whose
        // initialize threw.
        AdQualityServiceProvider.service = adQualityService
        AdQualityServiceProvider.name = configuration.name
        CaldeDexLogger.info(InitLogCategory.initTag) { initializedMessage(configuration) }
    }

    private companion object {
        @Suppress("NOTHING_TO_INLINE")
        private inline fun initializedMessage(adQualityServiceConfiguration: AdQualityServiceConfiguration) =
            "AdQualityService initialized: ${adQualityServiceConfiguration.className}"

        private fun initFailedMessage(exception: Exception) = buildString {
            append("Failed to initialize AdQualityService: ")
            appendExceptionMessage(exception, deep = true)
        }
    }
}
