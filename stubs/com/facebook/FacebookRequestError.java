// Stand-in for the Facebook SDK's request error (see cloudgaming.InAppPurchaseClient); b() is its
// code and c() its message, as the code names them.
package com.facebook;

public final class FacebookRequestError {
    private final int code;
    private final String message;

    public FacebookRequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int b() {
        return code;
    }

    public String c() {
        return message;
    }

    @Override
    public String toString() {
        return "FacebookRequestError{" + code + ", " + message + '}';
    }
}
