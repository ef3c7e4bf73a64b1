package games.my.mrgs.age.gate

/**
 * Error values of age gate requests.
 *
 * - [NOT_SUPPORTED_PLATFORM] a request perform on the unsupported platform
 * - [TIMEOUT_ERROR] a request reached its timeout
 * - [SKIPPED] a request was skipped
 * - [INVALID_PARAMS] a request perform with the invalid params
 * - [INTERNAL_ERROR] a fatal internal error
 */
public enum class MRGSAgeGateErrors(public val code: Int, public val message: String) {
    /**
     * Request errors use codes from -300 downward; the internal error stands apart at -500.
     */
    NOT_SUPPORTED_PLATFORM(-300, "This platform is not supported"),
    TIMEOUT_ERROR(-301, "Request reached timeout"),
    SKIPPED(-302, "Request was skipped"),
    INVALID_PARAMS(-303, "Invalid params"),
    INTERNAL_ERROR(-500, "Internal error"),
}
