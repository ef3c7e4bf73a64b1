package com.drabenex.caldedex.core.utils.logging

/**
 * Log levels in rising severity; NONE sorts last, so a threshold of NONE lets nothing through.
 */
enum class Level {
    DEBUG,
    INFO,
    WARN,
    ERROR,
    NONE,
}
