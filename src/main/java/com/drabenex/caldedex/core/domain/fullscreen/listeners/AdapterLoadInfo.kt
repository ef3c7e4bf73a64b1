/*
 * Describes a loaded ad by an optional creative id, an optional sub network and an extras map,
 * with value equality, a matching hash and a bracketed text form.
 */
package com.drabenex.caldedex.core.domain.fullscreen.listeners

public class AdapterLoadInfo(
    /**
     * Ad creative identifier. Can be null.
     */
    public val creativeId: String? = null,
    /**
     * Sub network of the loaded ad. Can be null.
     */
    public val subNetwork: String? = null,
    /**
     * Extra metadata about the load.
     */
    public val extras: Map<String, Any?> = emptyMap()
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Runtime classes must match exactly, so a subclass instance never equals a base instance.
        if (other?.javaClass != javaClass) return false

        other as AdapterLoadInfo

        if (creativeId != other.creativeId) return false
        if (subNetwork != other.subNetwork) return false
        if (extras != other.extras) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field counts as 0, and each later field is folded in as 31 * previous + its hash,
        // which keeps the hash consistent with equals.
        var result = creativeId?.hashCode() ?: 0
        result = 31 * result + (subNetwork?.hashCode() ?: 0)
        result = 31 * result + extras.hashCode()
        return result
    }

    /**
     * Null fields print as null.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("AdapterLoadInfo[")
        builder.append("creativeId=").append(creativeId).append(", ")
        builder.append("subNetwork=").append(subNetwork).append(", ")
        builder.append("extras=")
        builder.append(extras).append(']')

        return builder.toString()
    }
}
