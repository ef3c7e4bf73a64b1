package games.my.mrgs.age.gate

/**
 * Codes or error that might occur in certain stores while performing a check.
 */
public enum class MRGSAgeRangeResponseErrors(public val code: Int) {
    /**
     * UNKNOWN is 0, store errors run from -1 to -9, and -100 marks internal failures.
     */
    UNKNOWN(0),
    API_NOT_AVAILABLE(-1),
    PLAY_STORE_NOT_FOUND(-2),
    NETWORK_ERROR(-3),
    PLAY_SERVICES_NOT_FOUND(-4),
    CANNOT_BIND_TO_SERVICE(-5),
    PLAY_STORE_VERSION_OUTDATED(-6),
    PLAY_SERVICES_VERSION_OUTDATED(-7),
    CLIENT_TRANSIENT_ERROR(-8),
    APP_NOT_OWNED(-9),
    INTERNAL_ERROR(-100),
}
