package com.drabenex.caldedex.core.api.entities

/**
 * This class contains the list of the possible reasons an ad might not be shown at the end of the
 * Show Flow.
 */
public sealed class ShowError {

    public abstract val message: String

    /**
     * Every subtype's text comes from message, so printing a ShowError shows only that text and
     * never the class name.
     */
    override fun toString(): String = message

    /**
     * The ad has failed to show because the ad opportunity has already been used.
     */
    public object AlreadyUsed : ShowError() {
        override val message: String = "Already used."
    }

    /**
     * The ad could not be delivered because it violates a cap rule.
     * @property ruleId the ID of the cap rule.
     */
    public data class Capped(val ruleId: String) : ShowError() {
        /**
         * Built on each read. For ruleId "r1" it reads "Capped. Rule: r1".
         */
        override val message: String
            get() = "Capped. Rule: $ruleId"
    }

    /**
     * The ad is still loading.
     */
    public object Loading : ShowError() {
        override val message: String = "Is loading."
    }

    /**
     * The ad is no longer available to be shown.
     */
    public object NoLongerAvailable : ShowError() {
        override val message: String = "No longer available."
    }

    /**
     * The ad has not been requested.
     */
    public object NotRequested : ShowError() {
        override val message: String = "Not requested."
    }

    /**
     * @property adapterCode The adapter error code.
     *           If it has been returned from the adapter, it will contain a value.
     *           If not, it will be null
     * @property errorName The name of the adapter error.
     *           If it has been returned from the adapter, it will contain a value.
     *           If not, it will be null
     */
    public data class ShowFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null
    ) : ShowError() {
        /**
         * Each part is added only when it is non-null. ShowFailed(3, null) gives "Show failed.
         * Adapter code 3." and ShowFailed() gives just "Show failed."
         */
        override val message: String
            get() = buildString {
                append("Show failed.")
                adapterCode?.let {
                    append(" Adapter code $adapterCode.")
                }
                errorName?.let {
                    append(" Adapter error name $errorName.")
                }
            }
    }
}
