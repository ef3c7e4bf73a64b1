/*
 * execute builds a Chain at index 0, and each proceed hands the next interceptor a Chain one step
 * further; past the last one, send opens an HttpURLConnection, writes the body, reads the status
 * and text, and disconnects. enqueue runs the same execute on the client's Dispatcher and reports
 * to the Callback. Timeouts are resolved per Chain from the request it carries, so a request that
 * an interceptor replaces brings its own timeout configuration.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSPair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends a request through the client's interceptors, in the order they were added, and then over
 * HttpURLConnection. A request's own timeout configuration wins over the client's timeouts.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
final class CallImpl implements Call {
    private final RestClient client;
    private final HttpRequest request;

    CallImpl(@NonNull RestClient client, @NonNull HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void enqueue(@NonNull Callback callback) {
        // A RuntimeException from an interceptor or from send is wrapped in an IOException, so the
        // callback sees it through onFailure like a network error.
        client.dispatcher().enqueue(() -> {
            HttpResponse response;
            try {
                response = execute();
            } catch (IOException e) {
                callback.onFailure(this, e);
                return;
            } catch (RuntimeException e) {
                callback.onFailure(this, new IOException(e.getMessage(), e));
                return;
            }
            // An exception thrown by the callback itself is only logged, so onResponse is never
            // followed by onFailure for the same call.
            try {
                callback.onResponse(this, response);
            } catch (Throwable e) {
                MRGSLog.error("Callback failed for " + request.url(), e);
            }
        });
    }

    @NonNull
    @Override
    public HttpResponse execute() throws IOException {
        // Index 0 starts at the first interceptor; each execute runs the whole chain again.
        return new Chain(0, request).proceed(request);
    }

    @NonNull
    @Override
    public HttpRequest request() {
        return request;
    }

    /**
     * A request value of 0 or less falls back to the client's: a request read timeout of 5000 with
     * a client value of 30000 gives 5000, while 0 gives 30000.
     */
    private int timeout(long requestValue, int clientValue) {
        return requestValue > 0 ? (int) requestValue : clientValue;
    }

    @NonNull
    private HttpResponse send(@NonNull HttpRequest request, @NonNull Chain chain) throws IOException {
        long startTime = System.currentTimeMillis();
        // openConnection does not connect yet, so the settings below still apply.
        HttpURLConnection connection = (HttpURLConnection) request.url().openConnection();
        try {
            SSLSocketFactory sslSocketFactory = chain.sslSocketFactory();
            if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }
            connection.setConnectTimeout(chain.connectTimeoutMillis());
            connection.setReadTimeout(chain.readTimeoutMillis());
            // With caches off, each call reaches the server.
            connection.setUseCaches(false);
            connection.setRequestMethod(request.method().toString());
            // addRequestProperty keeps repeated header names as separate values instead of
            // replacing them.
            for (MRGSPair<String, String> header : request.headers()) {
                connection.addRequestProperty(header.first, header.second);
            }
            HttpRequest.Body body = request.body();
            if (body != null) {
                // The body's own content type wins; the request's media type is used only when the
                // body has none.
                MediaType type = body.contentType() != null ? body.contentType() : request.mediaType();
                connection.setRequestProperty("Content-Type", type.toString());
                connection.setDoOutput(true);
                long length = body.contentLength();
                // A known length streams the body with a fixed Content-Length; a negative one
                // leaves HttpURLConnection to buffer the whole body before sending.
                if (length >= 0) {
                    connection.setFixedLengthStreamingMode(length);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    body.writeTo(out);
                }
            }
            // getResponseCode returns 4xx and 5xx codes instead of throwing, so error answers
            // become responses, not exceptions.
            int code = connection.getResponseCode();
            String message = connection.getResponseMessage();
            // At 400 and above the text comes from the error stream, because getInputStream throws
            // for those codes; that stream can be null, which leaves the body null.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in != null ? read(in) : null;
            // The start and end times span connecting, uploading and reading the answer.
            long endTime = System.currentTimeMillis();
            return new HttpResponse.Builder()
                    .request(request)
                    .code(code)
                    .message(message)
                    .body(text)
                    .startTime(startTime)
                    .endTime(endTime)
                    .build();
        } finally {
            // Disconnect runs on every outcome, also when writing or reading throws.
            connection.disconnect();
        }
    }

    @NonNull
    private static String read(@NonNull InputStream in) throws IOException {
        // The bytes are decoded as UTF-8 whatever charset the response declares, and the stream is
        // closed on return.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * index is the position of the next interceptor to run; a Chain never changes, so an
     * interceptor that calls proceed twice runs the rest of the chain again from the same point.
     */
    private final class Chain implements Interceptor.Chain {
        private final int index;
        private final HttpRequest request;

        Chain(int index, HttpRequest request) {
            this.index = index;
            this.request = request;
        }

        @Override
        public Call call() {
            return CallImpl.this;
        }

        @Override
        public int connectTimeoutMillis() {
            HttpTimeout timeout = request.timeoutConfiguration;
            return timeout(timeout != null ? timeout.getConnectTimeoutMillis() : 0, client.connectTimeoutMillis());
        }

        @Override
        public HttpResponse proceed(HttpRequest request) throws IOException {
            List<Interceptor> interceptors = client.interceptors();
            if (index < interceptors.size()) {
                // With two interceptors: Chain(0) runs the first and hands it Chain(1), whose
                // proceed runs the second with Chain(2), whose proceed calls send.
                return interceptors.get(index).intercept(new Chain(index + 1, request));
            }
            // send gets a Chain holding the final request, so its timeouts come from the request
            // as the last interceptor left it.
            return send(request, new Chain(index, request));
        }

        @Override
        public int readTimeoutMillis() {
            HttpTimeout timeout = request.timeoutConfiguration;
            return timeout(timeout != null ? timeout.getReadTimeoutMillis() : 0, client.readTimeoutMillis());
        }

        @Override
        public HttpRequest request() {
            return request;
        }

        @Override
        public int requestTimeoutMillis() {
            HttpTimeout timeout = request.timeoutConfiguration;
            // Resolved like the other timeouts, but send does not apply it; only readers of the
            // Chain use it.
            return timeout(timeout != null ? timeout.getRequestTimeoutMillis() : 0, client.getRequestTimeout());
        }

        @Override
        public SSLSocketFactory sslSocketFactory() {
            // When this is null, send leaves the connection's default socket factory in place.
            return client.sslSocketFactory();
        }
    }
}
