// Stand-in for the ironSource/LevelPlay SDK's error (of a LevelPlay native ad's load here): a code and a message.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorMessage() { return errorMessage; }

    @Override
    public String toString() { return "IronSourceError(" + errorCode + ", " + errorMessage + ")"; }
}
