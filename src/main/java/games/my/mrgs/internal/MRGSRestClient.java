/*
 * Holds one request's settings and, after Execute, its outcome. Headers and params gather in
 * insertion order; Execute builds a new RestClient from the current timeouts, sends on the calling
 * thread, and stores the code, body and message that the getters then return. The logging
 * interceptor is added after the host swap one, so it sees the request as the host interceptor
 * passes it on.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.internal.api.HostProvider;
import games.my.mrgs.internal.api.HostSwapInterceptor;
import games.my.mrgs.internal.api.HttpLoggingInterceptor;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.api.RestClient;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A blocking request to one URL: params are sent form-encoded in a POST body, and the host goes
 * through the given HostProvider as the other requests' hosts do. Execute never throws; a request
 * that got no answer leaves the code at -1 and the error message set.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSRestClient {
    /**
     * Only POST attaches the params; with GET no body is set and the params are not sent.
     */
    public enum RequestMethod {
        GET,
        POST
    }

    private final String url;
    private final HostProvider hostProvider;
    /**
     * LinkedHashMap keeps insertion order, so params are encoded and headers added in the order
     * given; adding a name again replaces its value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Milliseconds, like socketTimeout; both are read only when Execute builds its client, so
     * changes after Execute apply to the next one.
     */
    private int connectionTimeout = 30000;
    private int socketTimeout = 30000;
    /**
     * Stays -1 until an Execute gets an answer, and is reset to -1 after one that throws
     * IOException.
     */
    private int responseCode = -1;
    @Nullable private String response;
    @Nullable private String errorMessage;

    public MRGSRestClient(@NonNull String url, @NonNull HostProvider hostProvider) {
        this.url = url;
        this.hostProvider = hostProvider;
    }

    public void AddHeader(String name, String value) {
        headers.put(name, value);
    }

    public void AddParam(String name, String value) {
        params.put(name, value);
    }

    /**
     * A new client is built on every call, so the timeouts set just before this call take effect.
     * It blocks the calling thread until the call ends.
     */
    public void Execute(@NonNull RequestMethod method) {
        RestClient client = new RestClient.Builder()
                .connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(socketTimeout, TimeUnit.MILLISECONDS)
                .addInterceptor(new HostSwapInterceptor(hostProvider))
                .addInterceptor(new HttpLoggingInterceptor())
                .build();
        HttpRequest.Builder builder = new HttpRequest.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        if (method == RequestMethod.POST) {
            builder.post(HttpRequest.Body.create(MediaType.APPLICATION_FORM, MRGS.formatForHTTP(params, null)));
        }
        try {
            HttpResponse httpResponse = client.newCall(builder.build()).execute();
            // A non-2xx answer also lands here: the code is stored and the body is whatever the
            // server sent back, so callers must check the code themselves.
            responseCode = httpResponse.code();
            response = httpResponse.body();
            errorMessage = httpResponse.message();
        } catch (IOException e) {
            // Resetting all three clears what an earlier Execute on the same object left.
            responseCode = -1;
            response = null;
            errorMessage = e.getMessage();
        }
    }

    /**
     * After an answer this is the HTTP status message; after an IOException it is the exception's
     * message, which may be null.
     */
    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

    @Nullable
    public String getResponse() {
        return response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }
}
