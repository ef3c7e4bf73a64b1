/*
 * Interceptor that makes sure a usable token exists before each request and gets one under a lock
 * when needed. It then sends the request with a Bearer Authorization header and drops the token
 * when the server answers 405.
 */
package games.my.mrgs.internal.auth;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.Interceptor;

import java.io.IOException;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AuthHeaderProvider implements Interceptor {

    private static final String AUTH_HEADER = "Authorization";

    private final AuthCenter authCenter;

    public AuthHeaderProvider(@NonNull AuthCenter authCenter) {
        this.authCenter = authCenter;
    }

    private HttpResponse continueWithAuth(final Chain chain) throws IOException {
        final String token = authCenter.getAccessToken();

        HttpRequest request = chain.request();
        HttpRequest newRequest = request.newBuilder()
                .addHeader(AUTH_HEADER, "Bearer " + token)
                .build();

        return chain.proceed(newRequest);
    }

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        if (!authCenter.isAuthorized() || authCenter.isSoonExpired()) {
            // Double-checked under the AuthCenter's monitor, so concurrent requests trigger only
            // one authorize while the others wait and then see the fresh token. Errors from
            // authorize propagate to the caller.
            synchronized (authCenter) {
                if (!authCenter.isAuthorized() || authCenter.isSoonExpired()) {
                    authCenter.authorize();
                }
            }
        }

        // A freshly obtained token can still fail this check. For example, with expires_in
        // missing, optInt gives 0 and the token is valid only at its exact start reading.
        if (!authCenter.isAuthorized()) {
            throw new IOException("Couldn't request auth token.");
        }

        final HttpResponse response = continueWithAuth(chain);

        // The 405 response is still returned without a retry; only the next request gets a new
        // token.
        if (response.code() == 405) {
            authCenter.reset();
        }

        return response;
    }
}
