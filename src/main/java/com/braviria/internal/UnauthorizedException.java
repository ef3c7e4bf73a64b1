/*
 * IO error carrying HTTP status 401 as its code, with no message.
 */
package com.braviria.internal;

public final class UnauthorizedException extends AptIoException {
    public UnauthorizedException() {
        super(401);
    }
}
