// Stand-in for a form or update error of Google's consent library (see UserMessagingPlatform).
package com.google.android.ump;

public final class FormError {
    /** The stand-in's code for a form that the consent information doesn't require. */
    public static final int NOT_REQUIRED = 1;

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
