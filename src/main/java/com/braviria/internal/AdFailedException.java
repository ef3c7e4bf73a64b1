/*
 * Error code 14 with its own message, which mask 4 keeps.
 */
package com.braviria.internal;

public final class AdFailedException extends AptErrorBase {
    public AdFailedException() {
        super("Advertising failed an can't be played anymore.", 14, 4);
    }
}
