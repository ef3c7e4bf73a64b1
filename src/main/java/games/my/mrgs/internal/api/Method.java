package games.my.mrgs.internal.api;

import androidx.annotation.RestrictTo;

/**
 * The HTTP methods that HttpRequest.Builder sets; toString() is the method's name on the wire.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public enum Method {
    GET,
    HEAD,
    POST,
    DELETE
}
