package com.braviria.internal;

import com.braviria.ads.AptErrorInternal;

/**
 * Error with the fixed domain "com.braviria" and a message that is never null.
 */
public abstract class AptErrorBase extends AptErrorInternal {
    public final Throwable cause;
    public final String domain;
    public final String message;

    // Bit 2 of defaultsMask drops the given message in favour of the default one for the code.
    public AptErrorBase(String str, int i10, int defaultsMask) {
        this(i10, (defaultsMask & 2) != 0 ? null : str, null);
    }

    public AptErrorBase(int i10, String str, Throwable th) {
        super(i10);
        this.cause = th;
        this.domain = "com.braviria";
        // A null message falls back to the default for the code, then to a generic text. For
        // example, code 7 has no default and yields "Unknown Exception Code: 7".
        if (str == null) {
            str = (String) ErrorMessages.messages.get(i10);
            if (str == null) {
                str = "Unknown Exception Code: " + i10;
            }
        }
        this.message = str;
    }

    @Override
    public final Throwable getCause() {
        return this.cause;
    }

    @Override // com.braviria.ads.AptErrorInternal
    public final String getDomain() {
        return this.domain;
    }

    @Override // com.braviria.ads.AptErrorInternal
    public final String getMessage() {
        return this.message;
    }
}
