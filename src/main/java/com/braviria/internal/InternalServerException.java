/*
 * IO error carrying HTTP status 500 as its code, with no message.
 */
package com.braviria.internal;

public final class InternalServerException extends AptIoException {
    public InternalServerException() {
        super(500);
    }
}
