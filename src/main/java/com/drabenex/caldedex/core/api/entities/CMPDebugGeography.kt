package com.drabenex.caldedex.core.api.entities

/**
 * Specifies the geography for debugging the Consent Management Platform (CMP).
 * 
 * This is used to simulate different geographical regions for testing
 * consent flows.
 */
sealed class CMPDebugGeography private constructor(val value: Int) {

    /**
     * Disables debugging.
     */
    object Disabled : CMPDebugGeography(0)

    /**
     * European Economic Area (EEA).
     */
    object EEA : CMPDebugGeography(1)

    /**
     * Not in European Economic Area (EEA).
     */
    object NotEEA : CMPDebugGeography(2)

    /**
     * Regulated US state.
     */
    object RegulatedUSState : CMPDebugGeography(3)

    /**
     * Other geographical location not covered by the above options.
     */
    object Other : CMPDebugGeography(4)

    companion object {
        /**
         * Creates a CMPDebugGeography instance from an integer value.
         * A value of 2 maps to [NotEEA].
         * 
         * @param value The integer value (0-4) representing the geography
         * @return The corresponding CMPDebugGeography instance, or Disabled if value doesn't match
         */
        fun from(value: Int): CMPDebugGeography {
            // Any value outside 0..4, negatives included, falls back to Disabled instead of
            // throwing. Input 2 yields NotEEA.
            return when (value) {
                0 -> Disabled
                1 -> EEA
                2 -> NotEEA
                3 -> RegulatedUSState
                4 -> Other
                else -> Disabled
            }
        }
    }
}
