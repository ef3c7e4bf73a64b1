/*
 * Keeps the current consent information in memory and stores only the child-directed flag in a
 * preferences DataStore. An init coroutine on the io dispatcher fills cachedConsent through
 * loadConsent. updateConsent waits for that job, then stores the new consent, writes or clears the
 * flag, and reloads. The DataStore stays null until syncConsent supplies one, so writes before
 * then do nothing and reads give a null flag. getConsent returns the cache, or an empty
 * ConsentInformation when there is none.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.drabenex.caldedex.core.api.entities.ConsentInformation
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class ConsentRepository : ConsentInfoSource {
    private var consentInformation: ConsentInformation? = null
    private var dataStore: DataStore<Preferences>? = null
    internal var cachedConsent: ConsentInformation? = null
    private var callback: CmpAutomationResult? = null
    private var userId: String? = null
    override var economicArea: String? = null
    /**
     * Joined by updateConsent so the startup load cannot overwrite cachedConsent after a newer
     * update has set it.
     */
    private val initJob: Job

    init {
        initJob = CoroutineScope(CoroutineDispatchers().io).launch {
            cachedConsent = loadConsent()
        }
    }

    override fun getConsent(): ConsentInformation = cachedConsent ?: ConsentInformation()

    override suspend fun updateConsent(consentInformation: ConsentInformation) {
        CaldeDexLogger.info(tag = InitLogCategory.initTag) { "Consent: $consentInformation" }
        initJob.join()

        this.consentInformation = consentInformation
        // A null isChildDirected leaves the stored flag untouched. True is written to the store,
        // and false goes through clearChildDirected instead of being stored.
        consentInformation.isChildDirected?.let {
            if (it) {
                dataStore?.edit { persister -> persister[childDirectedKey] = it }
            } else {
                clearChildDirected()
            }
        }

        cachedConsent = loadConsent()
    }

    override suspend fun syncConsent(safeDataStore: SafeDataStore) {
        // Consent set before any DataStore existed is replayed here, so its child-directed flag
        // reaches storage.
        this.dataStore = safeDataStore
        this.consentInformation?.let {
            it.isChildDirected?.let { isChildDirected ->
                if (isChildDirected) {
                    dataStore?.edit { persister -> persister[childDirectedKey] = true }
                } else {
                    clearChildDirected()
                }
            }
        }
    }

    override suspend fun loadConsent(): ConsentInformation {
        // With the toggle off, this returns without reading storage or touching
        // consentInformation.
        if (!CaldeDexToggles.isConsentInformationEnabled()) {
            return ConsentInformation()
        }

        val consent = consentInformation
        // An in-memory flag wins over storage. For example, consent with isChildDirected = false
        // is cached and returned without reading the DataStore.
        if (consent?.isChildDirected != null) {
            cachedConsent = consent
            return consent
        }

        // Child-directed flag is taken from the stored preferences when not set in memory
        val childDirected = dataStore?.data?.map { it[childDirectedKey] }?.first()
        // With no in-memory consent, only the stored flag is carried. Otherwise the other fields
        // are copied and the flag comes from storage. It is null when there is no DataStore or no
        // saved key.
        val information = if (consent == null) {
            ConsentInformation(isChildDirected = childDirected)
        } else {
            ConsentInformation(
                hasUserConsent = consent.hasUserConsent,
                doNotSell = consent.doNotSell,
                isChildDirected = childDirected,
                isCMPAutomationEnabled = consent.isCMPAutomationEnabled,
                cmpDebugSettings = consent.cmpDebugSettings,
            )
        }
        // If a stored flag was found, writing it back makes the next call take the in-memory
        // branch above.
        consentInformation = information
        cachedConsent = information
        return information
    }

    override fun setCallback(cmpAutomationResult: CmpAutomationResult) {
        this.callback = cmpAutomationResult
    }

    override fun getCallback(): CmpAutomationResult? = this.callback

    override fun setUserId(userId: String) {
        this.userId = userId
    }

    override fun getUserId(): String? = userId

    override suspend fun clearChildDirected() {
        dataStore?.edit { it.cleanSavedIsChildDirected() }
    }

    companion object {
        /**
         * Key for the stored child-directed flag. updateConsent and syncConsent write it, and
         * loadConsent reads it.
         */
        internal val childDirectedKey = booleanPreferencesKey("consent_information_is_child_directed")
    }
}
