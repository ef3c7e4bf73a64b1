/*
 * IO error carrying HTTP status 403 as its code, with no message.
 */
package com.braviria.internal;

public final class ForbiddenException extends AptIoException {
    public ForbiddenException() {
        super(403);
    }
}
