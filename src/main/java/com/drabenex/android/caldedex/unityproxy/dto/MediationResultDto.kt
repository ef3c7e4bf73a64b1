/*
 * Wraps per-network initialization results in an array-backed data class whose equality and hash
 * code use the array's elements.
 */
package com.drabenex.android.caldedex.unityproxy.dto

data class MediationResultDto(
    val networks: Array<NetworkInitResultDto>
) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MediationResultDto

        // Order matters here, so the same results in a different order are not equal.
        if (!networks.contentEquals(other.networks)) return false

        return true
    }

    override fun hashCode(): Int {
        return networks.contentHashCode()
    }
}
