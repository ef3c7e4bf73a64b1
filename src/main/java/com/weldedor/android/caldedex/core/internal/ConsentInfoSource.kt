package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.ConsentInformation

/**
 * Where the SDK keeps the consent the app set: in memory, with the child-directed flag also in
 * the SDK's DataStore once one is handed over. Its callers name some members differently; those
 * names lead to the same members.
 */
internal interface ConsentInfoSource {
    /** The consent as last loaded, never null. */
    fun getConsent(): ConsentInformation

    suspend fun updateConsent(consentInformation: ConsentInformation)

    /** Hands over the SDK's DataStore and writes the child-directed flag already set into it. */
    suspend fun syncConsent(safeDataStore: SafeDataStore)

    suspend fun loadConsent(): ConsentInformation

    fun setCallback(cmpAutomationResult: CmpAutomationResult)

    fun getCallback(): CmpAutomationResult?

    fun setUserId(userId: String)

    fun getUserId(): String?

    suspend fun clearChildDirected()

    fun currentConsentInformation(): ConsentInformation = getConsent()

    fun getConsentInformation(): ConsentInformation = getConsent()

    suspend fun updateConsentInformation(consentInformation: ConsentInformation) = updateConsent(consentInformation)

    suspend fun saveConsent(consentInformation: ConsentInformation) = updateConsent(consentInformation)

    suspend fun save(safeDataStore: SafeDataStore) = syncConsent(safeDataStore)

    suspend fun fetchConsentInformation(): ConsentInformation = loadConsent()

    fun getCmpAutomationResult(): CmpAutomationResult? = getCallback()

    /** The economic area the init answer named; the consent payload hands it to the adapters. */
    var economicArea: String?

    fun getConsentString(): String? = economicArea
}

/** The automated CMP request's result, under the name the consent source uses. */
internal typealias CmpAutomationResult = CMPAutomationResult
