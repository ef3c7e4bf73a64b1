/*
 * Flat error record for one failed instance. errorType holds one of the ERROR_ codes, and the
 * nullable fields carry detail that only some error kinds have.
 */
package com.drabenex.android.caldedex.unityproxy.dto

data class InstanceErrorDto(
    val errorType: Int,
    val message: String,
    val adapterErrorCode: Int?,
    val adapterErrorName: String?,
    val adapterErrorReason: String?,
    val invalidConfigurationKey: String?,
    val skippedReason: String?,
) {

    /**
     * Codes 0 to 9 map one to one onto InstanceError variants through toErrorType in
     * InstanceErrorDtoKt.
     */
    companion object {
        const val ERROR_LOAD_FAILED = 0
        const val ERROR_INIT_TIMEOUT = 1
        const val ERROR_TIMEOUT = 2
        const val ERROR_INITIALIZATION_FAILED = 3
        const val ERROR_INVALID_CLASSNAME = 4
        const val ERROR_INVALID_CONFIGURATION = 5
        const val ERROR_REINITIALIZATION_UNSUPPORTED = 6
        const val ERROR_UNSUPPORTED_TYPE = 7
        const val ERROR_SKIPPED = 8
        const val ERROR_UNEXPECTED = 9

        /**
         * Builds an ERROR_UNEXPECTED record with a fixed message and every detail field null.
         */
        internal fun unexpected(): InstanceErrorDto =
            InstanceErrorDto(
                errorType = ERROR_UNEXPECTED,
                message = "Unexpected error",
                adapterErrorCode = null,
                adapterErrorName = null,
                adapterErrorReason = null,
                invalidConfigurationKey = null,
                skippedReason = null,
            )
    }
}
