// Stand-in for AppLovin MAX's error (com.applovin.mediation.MaxError): a code and a message.
package com.applovin.mediation;

public final class MaxError {
    /** MAX's code for a load with no ad. */
    public static final int NO_FILL = 204;
    private final int code;
    private final String message;

    MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public int getMediatedNetworkErrorCode() { return 0; }
    public String getMediatedNetworkErrorMessage() { return ""; }
    public String getWaterfall() { return null; }
}
