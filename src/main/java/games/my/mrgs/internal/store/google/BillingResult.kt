/*
 * Holds a response code and debug message, set directly or read by reflection from a library
 * result object.
 */
package games.my.mrgs.internal.store.google

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
class BillingResult {
    val responseCode: Int
    val debugMessage: String

    constructor(responseCode: Int, debugMessage: String) {
        this.responseCode = responseCode
        this.debugMessage = debugMessage
    }

    constructor(obj: Any) {
        // A getter returning another type makes the cast throw, which the proxies catch and log.
        responseCode = obj.javaClass.getMethod("getResponseCode").invoke(obj) as Int
        debugMessage = obj.javaClass.getMethod("getDebugMessage").invoke(obj) as String
    }
}
