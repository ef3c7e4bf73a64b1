/*
 * Base IOException that carries a numeric code; the subclasses here use HTTP statuses such as 400
 * or 404, with an optional message and cause.
 */
package com.braviria.internal;

import java.io.IOException;

public abstract class AptIoException extends IOException {
    public final int code;

    public AptIoException(int i10) {
        this.code = i10;
    }

    public AptIoException(String str, int i10) {
        super(str);
        this.code = i10;
    }

    public AptIoException(int i10, String str, Throwable th) {
        super(str, th);
        this.code = i10;
    }
}
