/*
 * Carries an optional eCPM and an impression metadata map, with equality and hashing over both
 * fields so that equal instances hash alike.
 */
package com.drabenex.caldedex.core.domain.fullscreen.listeners

public class AdapterImpressionInfo(
    /**
     * Revenue of the displayed ad.
     */
    public var ecpm: Float? = null,

    /**
     * Metadata with impression info.
     */
    public val extras: Map<String, Any?> = emptyMap()
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes rather than using an is check keeps subclass instances unequal
        // to this class.
        if (other?.javaClass != javaClass) return false

        other as AdapterImpressionInfo

        if (ecpm != other.ecpm) return false
        if (extras != other.extras) return false

        return true
    }

    override fun hashCode(): Int {
        var result = ecpm?.hashCode() ?: 0
        result = 31 * result + extras.hashCode()
        return result
    }
}
