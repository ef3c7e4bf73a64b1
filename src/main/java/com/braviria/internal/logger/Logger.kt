/*
 * Declares nested enums Tag and Level; Level runs from DEBUG up to ERROR.
 */
package com.braviria.internal.logger

internal class Logger {

    enum class Tag {
        ADS,
        ADAPTER,
        CORE,
        NETWORK,
        EVENT,
        MODULE,
    }

    enum class Level {
        DEBUG,
        INFO,
        WARNING,
        ERROR,
    }
}
