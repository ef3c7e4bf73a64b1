/*
 * Named app event with parameters and an optional custom flag.
 */
package com.drabenex.caldedex.core.domain.plugin.entities

public data class AnalyticsAppEvent(
    val name: String,
    val params: Map<String, Any>,
    val custom: Boolean? = null,
) {
    public companion object
}
