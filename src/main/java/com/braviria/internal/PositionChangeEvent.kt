/*
 * Builds a positionChange event with top and left from the event's two codes.
 */
package com.braviria.internal

internal class PositionChangeEvent(event: CodedEvent) : JsonEvent("positionChange") {
    init {
        json.put("top", event.primaryCode)
        json.put("left", event.secondaryCode)
    }
}
