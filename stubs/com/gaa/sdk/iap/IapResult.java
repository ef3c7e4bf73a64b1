// Stand-in for ONE store's result (see PurchaseClient): 0 OK, 1 cancelled by the user.
package com.gaa.sdk.iap;

public final class IapResult {
    private final int responseCode;
    private final String message;

    public IapResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return responseCode != 0;
    }
}
