package com.braviria.internal;

public final class WrappedException extends AptErrorBase {
    public WrappedException(String str, Exception exc) {
        // Error code 0 that keeps the exception as its cause; a null message yields "Unknown Error
        // Occurred."
        super(0, str, exc);
    }
}
