/*
 * IO error carrying HTTP status 404 as its code, with no message.
 */
package com.braviria.internal;

public final class NotFoundException extends AptIoException {
    public NotFoundException() {
        super(404);
    }
}
