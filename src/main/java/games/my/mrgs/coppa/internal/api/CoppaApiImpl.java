/*
 * Makes the two COPPA email HTTP calls against the host's endpoints: checkEmail sends a list of
 * tokens, and createEmail sends an email and language. Each call builds a JSON POST with a
 * 10-second request timeout. It runs the request through a lazily created RestClient that carries
 * retry, host-swap and auth-header interceptors. It then requires a successful status, a non-empty
 * JSON body and a "response" field. The callback is invoked before the method returns, on the
 * caller's thread. Every exception on the way, including missing app credentials, ends in
 * onFailure instead of propagating.
 */
package games.my.mrgs.coppa.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.api.HostSwapInterceptor;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.HttpTimeout;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.api.RestClient;
import games.my.mrgs.internal.api.RetryRequestInterceptor;
import games.my.mrgs.internal.auth.AuthCenterImpl;
import games.my.mrgs.internal.auth.AuthHeaderProvider;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Provider;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CoppaApiImpl implements CoppaApi {
    // timeouts
    private static long TIMEOUT_10_SECONDS = 10 * 1000;

    // api fields
    private static final String J_RESPONSE = "response";

    // rule fields
    private static final String PARAM_TOKEN = "token";
    private static final String PARAM_EMAIL = "email";
    private static final String PARAM_LANG = "lang";

    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    private final Provider<String> appIdProvider;

    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    private final Provider<String> appSecretProvider;

    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    private final MRGSHost host;

    /**
     * Volatile so the double-checked locking in getRestClient hands other threads a fully built
     * client.
     */
    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    private volatile RestClient restClient;

    public CoppaApiImpl(@NonNull Provider<String> appIdProvider,
                        @NonNull Provider<String> appSecretProvider,
                        @NonNull MRGSHost host) {
        this.appIdProvider = appIdProvider;
        this.appSecretProvider = appSecretProvider;
        this.host = host;
    }

    /**
     * The client is built on first use rather than in the constructor, so the id and secret
     * providers are read only when a request is made. The second null check inside the lock stops
     * two threads from both building one. If creation throws, the field stays null and the next
     * request tries again.
     */
    private RestClient getRestClient() throws IllegalArgumentException {
        if (restClient == null) {
            synchronized (this) {
                if (restClient == null) {
                    restClient = createRestClient();
                }
            }
        }
        return restClient;
    }

    /**
     * Both credentials must be non-empty by MRGSStringUtils.isEmpty. The IllegalArgumentException
     * thrown here reaches the catch blocks of the request methods, which report it through
     * onFailure.
     */
    private RestClient createRestClient() throws IllegalArgumentException {
        String appId = appIdProvider.get();
        if (MRGSStringUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("App id cannot be null or empty");
        }
        String appSecret = appSecretProvider.get();
        if (MRGSStringUtils.isEmpty(appSecret)) {
            throw new IllegalArgumentException("App secret cannot be null or empty");
        }

        // The auth center is built from the same id, secret and host and feeds the
        // AuthHeaderProvider. Interceptors are added in this order: retry, host swap, then auth
        // header.
        AuthCenterImpl authCenter = new AuthCenterImpl(appId, appSecret, host);
        return new RestClient.Builder()
                .addInterceptor(new RetryRequestInterceptor())
                .addInterceptor(new HostSwapInterceptor())
                .addInterceptor(new AuthHeaderProvider(authCenter))
                .build();
    }

    @Override
    public void checkEmail(@NonNull List<String> tokens, @NonNull Callback<JSONArray> callback) {
        try {
            JSONObject paramsJson = new JSONObject();
            JSONArray params = new JSONArray();
            // Tokens go out as a JSON array under "token". For example, ["a","b"] produces
            // {"token":["a","b"]}, and an empty list still sends {"token":[]}.
            for (String token : tokens) {
                params.put(token);
            }
            paramsJson.putOpt(PARAM_TOKEN, params);

            final HttpTimeout.Configuration configuration = new HttpTimeout.Configuration();
            configuration.setRequestTimeout(TIMEOUT_10_SECONDS);

            HttpRequest request = new HttpRequest.Builder()
                    .url(host.checkEmail(appIdProvider.get()))
                    .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, paramsJson.toString()))
                    .timeoutConfiguration(configuration.build())
                    .build();

            // execute() is called directly and its response is read on this thread, so this method
            // should not be called on the main thread.
            HttpResponse response = getRestClient().newCall(request).execute();
            // A non-success status becomes an exception carrying the code and message, which the
            // catch block turns into onFailure.
            if (!response.isSuccessful()) {
                int responseCode = response.code();
                String responseMessage = response.message();
                throw new IllegalArgumentException("Http request failed, code: " +
                        responseCode + " message: " + responseMessage);
            }

            String bodyRaw = response.body();
            if (MRGSStringUtils.isEmpty(bodyRaw)) {
                throw new IllegalArgumentException("Http body is empty");
            }

            // The body must parse as a JSON object; a JSONException here is also caught below.
            JSONObject body = new JSONObject(bodyRaw);
            if (!body.has(J_RESPONSE)) {
                throw new IllegalArgumentException("Response is null");
            }

            // getJSONArray throws if "response" is not an array, for example JSON null, and that
            // also ends in onFailure.
            callback.onSuccess(body.getJSONArray(J_RESPONSE));
        } catch (Throwable e) {
            // Catching Throwable routes even Errors to the callback. The new Exception keeps the
            // original message and sets the original as its cause.
            callback.onFailure(new Exception(e.getMessage(), e));
        }
    }

    @Override
    public void createEmail(@NonNull String email, @NonNull String lang, @NonNull Callback<JSONObject> callback) {
        try {
            JSONObject paramsJson = new JSONObject();
            // The request body has the shape {"email": email, "lang": lang}.
            paramsJson.put(PARAM_EMAIL, email);
            paramsJson.put(PARAM_LANG, lang);

            final HttpTimeout.Configuration configuration = new HttpTimeout.Configuration();
            configuration.setRequestTimeout(TIMEOUT_10_SECONDS);

            HttpRequest request = new HttpRequest.Builder()
                    .url(host.createEmail(appIdProvider.get()))
                    .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, paramsJson.toString()))
                    .timeoutConfiguration(configuration.build())
                    .build();

            HttpResponse response = getRestClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                int responseCode = response.code();
                String responseMessage = response.message();
                throw new IllegalArgumentException("Http request failed, code: " +
                        responseCode + " message: " + responseMessage);
            }

            String bodyRaw = response.body();
            if (MRGSStringUtils.isEmpty(bodyRaw)) {
                throw new IllegalArgumentException("Http body is empty");
            }

            JSONObject body = new JSONObject(bodyRaw);
            if (!body.has(J_RESPONSE)) {
                throw new IllegalArgumentException("Response is null");
            }

            // Unlike checkEmail, this endpoint's "response" must be a JSON object, or
            // getJSONObject throws into onFailure.
            callback.onSuccess(body.getJSONObject(J_RESPONSE));
        } catch (Throwable e) {
            callback.onFailure(new Exception(e.getMessage(), e));
        }
    }
}
