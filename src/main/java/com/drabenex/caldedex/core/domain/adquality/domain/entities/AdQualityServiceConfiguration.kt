/*
 * Holds the settings to start an ad quality service: a name, the class name, its parameters and
 * the time allowed for initialization.
 */
package com.drabenex.caldedex.core.domain.adquality.domain.entities

import kotlin.time.Duration

class AdQualityServiceConfiguration(
    val name: String = "".orEmpty(),
    val className: String,
    val params: Map<String, Any>,
    val initTimeout: Duration
) {
    private constructor(
        className: String,
        params: Map<String, Any>,
        initTimeout: Duration
    ) : this(
        name = "",
        className = className,
        params = params,
        initTimeout = initTimeout
    )
}
