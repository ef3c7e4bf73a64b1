package com.drabenex.caldedex.core.domain.adquality.domain.entities

/**
 * The mediation whose ad an ad-quality monitor watches.
 */
enum class AdQualityMediation {
    MAX,
    MELVELIX,
}
