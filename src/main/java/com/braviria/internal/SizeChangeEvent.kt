/*
 * Builds a sizeChange event whose width and height are the error code and subcode.
 */
package com.braviria.internal

internal class SizeChangeEvent(event: JsErrorWithCodes) : JsonEvent("sizeChange") {
    init {
        json.put("width", event.errorCode)
        json.put("height", event.errorSubcode)
    }
}
