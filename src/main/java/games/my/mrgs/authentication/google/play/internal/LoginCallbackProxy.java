/*
 * Turns a user lookup into a login result. On success it first fetches an access token. It then
 * builds Credentials from the social id, the user and the token, and passes them to
 * sendUserInfoToMRGS. Finally it delivers them to the login callback. Both success and errors
 * reach the callback on the UI thread.
 */
package games.my.mrgs.authentication.google.play.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.internal.Credentials;
import games.my.mrgs.internal.utils.ThreadUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class LoginCallbackProxy implements MRGSAuthentication.UserCallback {

    private final GooglePlayGamesImpl authentication;

    private final MRGSLoginCallback callback;

    LoginCallbackProxy(@NonNull GooglePlayGamesImpl gpg, @NonNull MRGSLoginCallback callback) {
        this.authentication = gpg;
        this.callback = callback;
    }

    @Override
    public void onError(@NonNull MRGSError e) {
        ThreadUtils.runOnUiThread(() -> callback.onError(e));
    }

    @Override
    public void onSuccess(@NonNull MRGSUser user) {
        // A token error is routed through onError so that it also lands on the UI thread, and the
        // user that was found is dropped.
        authentication.getAccessToken((token, e) -> {
            if (e != null) {
                onError(e);
                return;
            }
            Credentials accountCredentials = new Credentials(authentication.getSocialId());
            accountCredentials.setUserId(user.getUserId());
            accountCredentials.setUser(user);
            accountCredentials.setAccessToken(token);
            // This runs before the UI-thread callback is posted, so the user info is passed on
            // first.
            authentication.sendUserInfoToMRGS(accountCredentials);
            ThreadUtils.runOnUiThread(() -> callback.onSuccess(accountCredentials));
        });
    }
}
