/*
 * A JSON command named "unmute", which CommandDispatcher sends to the video bridge.
 */
package com.braviria.internal;

public final class UnmuteCommand extends JsonEvent {
    public UnmuteCommand() {
        super("unmute");
    }
}
