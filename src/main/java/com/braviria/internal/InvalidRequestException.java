/*
 * Error with a code and message given by the caller; mask 4 keeps the message.
 */
package com.braviria.internal;

public final class InvalidRequestException extends AptErrorBase {
    public InvalidRequestException(String str, int i10) {
        super(str, i10, 4);
    }
}
