package com.braviria.internal;

public final class NotInitializedException extends AptErrorBase {
    public NotInitializedException() {
        // Mask 6 has bit 2 set, so code 2 takes its default message.
        super(null, 2, 6);
    }
}
