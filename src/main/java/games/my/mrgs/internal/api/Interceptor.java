package games.my.mrgs.internal.api;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

/**
 * Observes, modifies, and potentially short-circuits requests going out and the corresponding
 * responses coming back in. Typically interceptors add, remove, or transform headers on the request or response.
 */

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Interceptor {

    /**
     * Returns the response for chain.request(). It may call chain.proceed() more than once, as the
     * retry interceptor does, or let its IOException propagate.
     */
    HttpResponse intercept(Chain chain) throws IOException;

    /**
     * A chain of interceptors.
     *
     * <p>A request is passed on downstream with {@link #proceed}, which returns the
     * corresponding response. A chain also carries the {@link Call} and the timeouts and
     * socket factory used for the exchange.
     */
    interface Chain {
        HttpRequest request();

        HttpResponse proceed(HttpRequest request) throws IOException;

        @Nullable
        SSLSocketFactory sslSocketFactory();

        Call call();

        /**
         * All three timeouts are in milliseconds.
         */
        int connectTimeoutMillis();

        int readTimeoutMillis();

        int requestTimeoutMillis();
    }
}
