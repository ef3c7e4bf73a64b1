// Stand-in for Samsung IAP's error (see IapHelper).
package com.samsung.android.sdk.iap.lib.vo;

/**
 * Holds only a code and a message; IapHelper reports success with code IAP_ERROR_NONE.
 */
public final class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    @Override
    public String toString() {
        return "ErrorVo{" + errorCode + ", " + errorString + '}';
    }
}
