/*
 * Adapts the LoggerInstance callbacks to RenderingLog, which has only debug and error calls.
 */
package io.bidmachine.rendering.utils

import io.bidmachine.rendering.internal.RenderingLog
import io.bidmachine.util.log.LoggerInstance

/**
 * Routes logger callbacks to RenderingLog when its logging is enabled.
 */
class RenderingLogger : LoggerInstance {

    /**
     * The message builder runs only when logging is on, so building the message costs nothing
     * while logging is off.
     */
    private fun logDebugMessage(source: Any?, messageBuilder: () -> String) {
        if (!RenderingLog.isEnabled()) {
            return
        }
        // A non-null source selects the variant that records it with the message.
        if (source != null) {
            RenderingLog.debugWithSource(source, messageBuilder())
        } else {
            RenderingLog.debug(messageBuilder())
        }
    }

    private fun logErrorMessage(source: Any?, messageBuilder: () -> String) {
        if (!RenderingLog.isEnabled()) {
            return
        }
        if (source != null) {
            RenderingLog.errorWithSource(source, messageBuilder())
        } else {
            RenderingLog.error(messageBuilder())
        }
    }

    override fun debug(source: Any?, messageBuilder: () -> String) {
        logDebugMessage(source, messageBuilder)
    }

    override fun error(source: Any?, messageBuilder: () -> String) {
        logErrorMessage(source, messageBuilder)
    }

    /**
     * Warnings are sent to the error channel.
     */
    override fun warning(source: Any?, messageBuilder: () -> String) {
        logErrorMessage(source, messageBuilder)
    }
}
