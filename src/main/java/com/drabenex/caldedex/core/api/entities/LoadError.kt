package com.drabenex.caldedex.core.api.entities

sealed class LoadError {
    abstract val message: String

    /**
     * Printing a LoadError yields only its message, e.g. "Placement disabled.", not the class
     * name.
     */
    override fun toString(): String = message

    /**
     * Waterfall has completed with no fill.
     */
    object NoFill : LoadError() {
        override val message: String
            get() = "Request no fill."
    }

    /**
     * Http request has failed.
     */
    data class RequestFailed(val httpError: HttpError) : LoadError() {
        /**
         * Built on every read from the wrapped HttpError, so it always reflects that error's
         * current message.
         */
        override val message: String
            get() = "Request failed. Http error: ${httpError.message}"
    }

    /**
     * Placement has been disabled from waterfall requests.
     */
    object PlacementDisabled : LoadError() {
        override val message: String
            get() = "Placement disabled."
    }

    /**
     * Application has been disabled from waterfall requests.
     */
    object AppDisabled : LoadError() {
        override val message: String
            get() = "Application disabled."
    }

    /**
     * The ad has already been used.
     */
    object AlreadyUsed : LoadError() {
        override val message: String
            get() = "Already used."
    }
}
