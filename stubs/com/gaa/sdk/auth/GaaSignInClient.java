// Stand-in for ONE store's sign-in client, which needs the ONE store app: nobody signs in here.
package com.gaa.sdk.auth;

import android.app.Activity;
import android.content.Context;

public final class GaaSignInClient {
    private GaaSignInClient() {
    }

    public static GaaSignInClient getClient(Context context) {
        return new GaaSignInClient();
    }

    public void launchSignInFlow(Activity activity, OnAuthListener listener) {
        listener.onResponse(new SignInResult(false));
    }
}
