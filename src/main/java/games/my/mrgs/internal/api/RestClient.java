/*
 * Acts as the Call.Factory for HTTP work and holds the settings each call reads: connect, read and
 * overall request timeouts, a Dispatcher, an optional SSL socket factory and an ordered
 * interceptor list. newCall pairs a request with this client in a CallImpl. The Builder converts
 * timeouts from any TimeUnit through ApiUtils.checkTimeout, and newBuilder seeds a Builder from an
 * existing client so a variant can be made.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RestClient implements Call.Factory {

    /**
     * Connect and read default to 10,000 ms; the request timeout defaults to 0.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 10_000;
    private static final int DEFAULT_READ_TIMEOUT = 10_000;
    private static final int DEFAULT_REQUEST_TIMEOUT = 0;

    private final int connectTimeout;
    private final int readTimeout;
    private final int requestTimeout;
    /**
     * Each fresh Builder creates its own Dispatcher, while clients made through newBuilder() reuse
     * the same instance.
     */
    private final Dispatcher dispatcher;
    private final SSLSocketFactory sslSocketFactory;
    private final List<Interceptor> interceptors;

    public RestClient() {
        this(new Builder());
    }

    public int connectTimeoutMillis() {
        return connectTimeout;
    }

    @NonNull
    Dispatcher dispatcher() {
        return dispatcher;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    @NonNull
    public List<Interceptor> interceptors() {
        return interceptors;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public Call newCall(HttpRequest request) {
        return new CallImpl(this, request);
    }

    public int readTimeoutMillis() {
        return readTimeout;
    }

    @Nullable
    public SSLSocketFactory sslSocketFactory() {
        return sslSocketFactory;
    }

    RestClient(@NonNull Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.requestTimeout = builder.requestTimeout;
        this.dispatcher = builder.dispatcher;
        this.sslSocketFactory = builder.sslSocketFactory;
        // The interceptor list is copied and wrapped as unmodifiable, so interceptors added to the
        // Builder after build() do not reach this client, and callers of interceptors() cannot
        // change it.
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
    }

    public static final class Builder {
        int connectTimeout;
        int readTimeout;
        int requestTimeout;
        final Dispatcher dispatcher;
        SSLSocketFactory sslSocketFactory;
        final List<Interceptor> interceptors = new ArrayList<>();

        public Builder() {
            this.connectTimeout = DEFAULT_CONNECT_TIMEOUT;
            this.readTimeout = DEFAULT_READ_TIMEOUT;
            this.requestTimeout = DEFAULT_REQUEST_TIMEOUT;
            this.dispatcher = new Dispatcher();
        }

        /**
         * Interceptors keep the order in which they are added; null is rejected with
         * IllegalArgumentException.
         */
        public Builder addInterceptor(Interceptor interceptor) {
            if (interceptor == null) throw new IllegalArgumentException("interceptor == null");
            interceptors.add(interceptor);
            return this;
        }

        @NonNull
        public RestClient build() {
            return new RestClient(this);
        }


        @NonNull
        public Builder connectTimeout(long timeout, @NonNull TimeUnit unit) {
            // checkTimeout turns the value and unit into the int this client stores and later
            // reports from connectTimeoutMillis().
            connectTimeout = ApiUtils.checkTimeout("connectTimeout", timeout, unit);
            return this;
        }

        @NonNull
        public Builder readTimeout(long timeout, @NonNull TimeUnit unit) {
            readTimeout = ApiUtils.checkTimeout("readTimeout", timeout, unit);
            return this;
        }

        @NonNull
        public Builder requestTimeout(long timeout, @NonNull TimeUnit unit) {
            requestTimeout = ApiUtils.checkTimeout("readTimeout", timeout, unit);
            return this;
        }

        @NonNull
        public Builder sslSocketFactory(@Nullable SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        /**
         * Copies every setting and interceptor from the client. Interceptors land in this
         * Builder's own list, so adding more does not touch the source client, while the
         * Dispatcher is shared.
         */
        Builder(@NonNull RestClient restClient) {
            this.connectTimeout = restClient.connectTimeout;
            this.readTimeout = restClient.readTimeout;
            this.requestTimeout = restClient.requestTimeout;
            this.sslSocketFactory = restClient.sslSocketFactory;
            this.dispatcher = restClient.dispatcher();
            this.interceptors.addAll(restClient.interceptors);
        }
    }
}
