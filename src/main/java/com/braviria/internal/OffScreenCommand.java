/*
 * A JSON command named "offScreen", which CommandRouter sends for HideEvent2.
 */
package com.braviria.internal;

public final class OffScreenCommand extends JsonEvent {
    public OffScreenCommand() {
        super("offScreen");
    }
}
