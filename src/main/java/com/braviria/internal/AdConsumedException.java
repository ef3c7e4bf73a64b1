/*
 * Error code 12 with its own message, which mask 4 keeps.
 */
package com.braviria.internal;

public final class AdConsumedException extends AptErrorBase {
    public AdConsumedException() {
        super("Advertising was consumed and can't be played again anymore.", 12, 4);
    }
}
