/*
 * Lists the reasons an ad instance can fail to initialize or load, and each reason exposes a
 * readable message that toString also returns. Most cases are fixed objects. InvalidConfiguration,
 * Skipped and LoadFailed carry details that are folded into their messages. Messages are computed
 * getters and are rebuilt on each read.
 */
package com.drabenex.caldedex.core.api.entities

public sealed class InstanceError {
    public abstract val message: String

    override fun toString(): String = message

    public object InvalidClassname : InstanceError() {
        override val message: String
            get() = "Invalid classname."
    }

    public object UnsupportedType : InstanceError() {
        override val message: String
            get() = "Unsupported ad type."
    }

    @Suppress("unused")
    public class InvalidConfiguration(public val key: String) : InstanceError() {
        override val message: String
            get() = "Invalid or missing configuration param: '$key'."
    }

    public object Timeout : InstanceError() {
        override val message: String
            get() = "Load timeout."
    }

    public object InitTimeout : InstanceError() {
        override val message: String
            get() = "Init timeout."
    }

    /**
     * For example, a reason of "by frequency cap" yields "Skipped by frequency cap."
     */
    public data class Skipped(val reason: String) : InstanceError() {
        override val message: String
            get() = "Skipped $reason."
    }

    public data class LoadFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val reason: String? = null,
    ) : InstanceError() {
        /**
         * Starts with the fixed text and appends only the non-null parts. So LoadFailed() reads
         * just "Load failed.", while LoadFailed(adapterCode = 3, reason = "no fill") reads "Load
         * failed. Adapter code 3. Reason: no fill."
         */
        override val message: String
            get() = buildString {
                append("Load failed.")
                adapterCode?.also { append(" Adapter code $it.") }
                errorName?.also { append(" Adapter error name $it.") }
                reason?.also { append(" Reason: $it.") }
            }
    }

    public object Unexpected : InstanceError() {
        override val message: String
            get() = "Unexpected error."
    }

    public object InitializationFailed : InstanceError() {
        override val message: String
            get() = "Initialization failed."
    }

    public object ReinitializationUnsupported : InstanceError() {
        override val message: String
            get() = "Reinitialization unsupported."
    }
}
