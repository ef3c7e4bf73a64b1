/*
 * Gets and caches a client-credentials access token. The first authorize call on an instance tries
 * a token restored from AuthStorage. Otherwise authorize posts the app id and secret as a form to
 * the host's OAuth URL and parses the reply into an AuthToken. Each new token is saved to storage
 * and then kept in memory, where the query methods read it without I/O. reset drops both copies.
 */
package games.my.mrgs.internal.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.api.RestClient;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AuthCenterImpl implements AuthCenter {

    private static final String PARAM_CLIENT_ID = "client_id";
    private static final String PARAM_CLIENT_SECRET = "client_secret";
    private static final String PARAM_GRANT_TYPE = "grant_type";
    private static final String GRANT_TYPE_DEFAULT = "client_credentials";

    /**
     * Threshold passed to AuthToken.isSoonExpired: a token with this much time left or less is
     * treated as needing renewal.
     */
    private static final long LESS_THAN_5_MINUTES = 300;

    private final AuthStorage storage;
    private final String appId;
    private final String appSecret;

    private final MRGSHost host;
    private final RestClient client;

    /**
     * Set by the first authorize call, so the stored file is read at most once per instance, even
     * when calls run at the same time.
     */
    private final AtomicBoolean wasRestored;

    @Nullable
    private AuthToken authToken;

    public AuthCenterImpl(@NonNull String appId, @NonNull String appSecret, @NonNull MRGSHost host) {
        this.storage = new AuthStorage();
        this.client = new RestClient.Builder().build();

        this.wasRestored = new AtomicBoolean(false);
        this.authToken = null;

        this.appId = appId;
        this.appSecret = appSecret;
        this.host = host;
    }

    @Override
    public AuthToken authorize() throws IOException {
        // Only the first call looks at storage. A stored token that is missing or close to expiry
        // falls through to a network request, and later calls never read the file again.
        if (wasRestored.compareAndSet(false, true)) {
            AuthToken token = storage.read();
            if (token != null && !token.isSoonExpired(LESS_THAN_5_MINUTES)) {
                authToken = token;
                return token;
            }
        }

        final MRGSMap params = new MRGSMap();
        params.put(PARAM_CLIENT_ID, appId);
        params.put(PARAM_CLIENT_SECRET, appSecret);
        params.put(PARAM_GRANT_TYPE, GRANT_TYPE_DEFAULT);

        final HttpRequest.Body body = HttpRequest.Body.create(
                MediaType.APPLICATION_FORM, MRGS.formatForHTTP(params, null)
        );

        final HttpRequest request = new HttpRequest.Builder()
                .url(host.getOauth())
                .post(body)
                .build();

        // Network errors from execute pass through unchanged. Any failure while parsing the body,
        // such as a missing access_token_expire, is rethrown as IOException and leaves both the
        // stored and the cached token untouched.
        final HttpResponse response = client.newCall(request).execute();
        try {
            final AuthToken token = new AuthToken(response.body());
            // The token is saved before it is published in memory. A failed write is logged inside
            // AuthStorage and does not stop authorize from returning the token.
            storage.write(token);
            authToken = token;
            return token;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Nullable
    @Override
    public String getAccessToken() {
        // The field is copied to a local, so a concurrent reset between the null check and the
        // read cannot cause a NullPointerException.
        final AuthToken token = this.authToken;
        return token != null ? token.accessToken : null;
    }

    @Override
    public boolean isAuthorized() {
        final AuthToken token = this.authToken;
        return token != null && token.isAuthorized();
    }

    @Override
    public boolean isSoonExpired() {
        final AuthToken token = this.authToken;
        // Having no token counts as soon expired, which makes AuthHeaderProvider call authorize.
        return token == null || token.isSoonExpired(LESS_THAN_5_MINUTES);
    }

    @Override
    public void reset() {
        // Clearing the file matters for later instances, because this one has already used its
        // single restore attempt.
        this.authToken = null;
        storage.clear();
    }
}
