// Stand-in for ONE store's sign-in result (see GaaSignInClient).
package com.gaa.sdk.auth;

public final class SignInResult {
    private final boolean successful;

    public SignInResult(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
