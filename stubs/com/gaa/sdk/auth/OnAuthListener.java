// Stand-in for ONE store's sign-in listener (see GaaSignInClient).
package com.gaa.sdk.auth;

public interface OnAuthListener {
    void onResponse(SignInResult signInResult);
}
