package games.my.mrgs.age.gate.internal

import androidx.annotation.RestrictTo

/**
 * The status an age source answers with (its responseStatus column), and the error code it maps
 * to (MRGSAgeRangeResponseErrors' codes).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal enum class ResponseStatus(val code: Int, val msg: String) {
    NO_ERROR(0, "NO_ERROR"),
    API_NOT_AVAILABLE(-1, "API_NOT_AVAILABLE"),
    PLAY_STORE_NOT_FOUND(-2, "PLAY_STORE_NOT_FOUND"),
    NETWORK_ERROR(-3, "NETWORK_ERROR"),
    PLAY_SERVICES_NOT_FOUND(-4, "PLAY_SERVICES_NOT_FOUND"),
    CANNOT_BIND_TO_SERVICE(-5, "CANNOT_BIND_TO_SERVICE"),
    PLAY_STORE_VERSION_OUTDATED(-6, "PLAY_STORE_VERSION_OUTDATED"),
    PLAY_SERVICES_VERSION_OUTDATED(-7, "PLAY_SERVICES_VERSION_OUTDATED"),
    CLIENT_TRANSIENT_ERROR(-8, "CLIENT_TRANSIENT_ERROR"),
    APP_NOT_OWNED(-9, "APP_NOT_OWNED"),
    INTERNAL_ERROR(-100, "INTERNAL_ERROR"),
}
