/*
 * An ad event holding an optional error code and subcode; the secondary constructor fixes the
 * source to JS.
 */
package com.braviria.internal

internal class JsErrorWithCodes(source: EventSource, val errorCode: Int?, val errorSubcode: Int?) : AdEvent(source) {
    constructor(errorCode: Int? = null, errorSubcode: Int? = null) : this(EventSource.JS, errorCode, errorSubcode)
}
