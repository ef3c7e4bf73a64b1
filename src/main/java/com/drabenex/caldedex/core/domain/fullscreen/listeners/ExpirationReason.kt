/*
 * Closed set of expiration causes: two singleton objects for unknown and time-based expiry, and a
 * data class that carries an ad-quality block reason string.
 */
package com.drabenex.caldedex.core.domain.fullscreen.listeners

public sealed class ExpirationReason {

    public object Unknown : ExpirationReason() {

        override fun toString(): String {
            return "ExpirationReason.Unknown"
        }
    }

    public object Time : ExpirationReason() {

        override fun toString(): String {
            return "ExpirationReason.Time"
        }
    }

    public data class BlockedByAdQuality(val reason: String) : ExpirationReason() {

        override fun toString(): String {
            return "BlockedByAdQuality(reason=$reason)"
        }
    }
}
