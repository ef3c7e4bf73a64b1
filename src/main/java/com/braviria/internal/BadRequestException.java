/*
 * IO error carrying HTTP status 400 as its code, with no message.
 */
package com.braviria.internal;

public final class BadRequestException extends AptIoException {
    public BadRequestException() {
        super(400);
    }
}
