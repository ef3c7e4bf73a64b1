/*
 * Carries why an ad was blocked, with optional extra details, printable for logs.
 */
package com.drabenex.caldedex.core.domain.adquality.domain.entities

class AdQualityAdBlockedInfo @JvmOverloads constructor(
    val reason: String,
    val extras: Map<String, Any>? = null
) {
    override fun toString(): String {
        return "AdQualityAdBlockedInfo(reason=$reason, extras=$extras)"
    }
}
