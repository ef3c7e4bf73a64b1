package com.drabenex.caldedex.core.domain.consent

/**
 * Every field is nullable, and isChildDirected defaults to null when omitted.
 */
internal class ConsentConfiguration(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val economicArea: EconomicArea?,
    @Suppress("unused") val isChildDirected: Boolean? = null
) {
    companion object
}
