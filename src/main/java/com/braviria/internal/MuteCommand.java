/*
 * A JSON command named "mute", which CommandDispatcher sends to the video bridge.
 */
package com.braviria.internal;

public final class MuteCommand extends JsonEvent {
    public MuteCommand() {
        super("mute");
    }
}
