/*
 * Holds consent answers in which null means "not known" and flattens them into a string-keyed
 * parameter map. Unknown values are left out, so hasUserConsent=true with everything else null
 * yields a map of one entry.
 */
package com.drabenex.caldedex.core.domain.consent

internal class ConsentConfiguration(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val economicArea: EconomicArea?,
    @Suppress("unused") val isChildDirected: Boolean? = null
) {
    /** The consent keys the adapters read, each only when its value is known. */
    fun asParameters(): Map<String, Any> = buildMap {
        hasUserConsent?.let { put("com_drabenex_caldedex_has_user_consent", it) }
        doNotSell?.let { put("com_drabenex_caldedex_do_not_sell", it) }
        isChildDirected?.let { put("com_weldedor_caldedex_is_child_directed", it) }
        // The area is stored as its raw string rather than as the wrapper.
        economicArea?.let { put("com_drabenex_caldedex_economic_area", it.value) }
    }

    companion object
}
