/*
 * A typed wrapper for the economic-area string that usually needs no runtime allocation.
 */
package com.drabenex.caldedex.core.domain.consent

@JvmInline
internal value class EconomicArea(val value: String)
