/*
 * Describes one outgoing HTTP call as a URL, method, request-level media type, ordered header
 * list, optional body, persistence flag and optional retry and timeout settings, all assembled
 * through the nested Builder. The Builder starts from GET with the form-encoded media type and an
 * empty header list. It checks each method and body pairing as it is set, and build() refuses to
 * finish without a URL or media type. newBuilder() seeds a Builder from an existing request so a
 * changed copy can be made. Body wraps an in-memory byte range behind a content type, a length and
 * a write step.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.utils.MRGSPair;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class HttpRequest {
    final URL url;
    final Method method;
    final MediaType mediaType;
    final List<MRGSPair<String, String>> headers;
    final Body body;
    final boolean persistent;

    @Nullable final HttpRequestRetry.Configuration retryConfiguration;
    @Nullable final HttpTimeout timeoutConfiguration;

    HttpRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.mediaType = builder.mediaType;
        // The builder's list is stored by reference, not copied, so headers added through the same
        // Builder after build() also appear in the built request.
        this.headers = builder.headers;
        this.body = builder.body;
        this.persistent = builder.persistent;
        this.retryConfiguration = builder.retryConfiguration;
        this.timeoutConfiguration = builder.timeoutConfiguration;
    }

    @Nullable public Body body() {
        return body;
    }

    public List<MRGSPair<String, String>> headers() {
        return headers;
    }

    public MediaType mediaType() {
        return mediaType;
    }

    public Method method() {
        return method;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public boolean persistent() {
        return persistent;
    }

    public URL url() {
        return url;
    }

    public abstract static class Body {
        @Nullable public abstract MediaType contentType();
        /**
         * Returns -1 unless a subclass overrides it; the factory-made bodies below report their
         * exact byte count instead.
         */
        public long contentLength() throws IOException {
            return -1;
        }

        public abstract void writeTo(OutputStream out) throws IOException;

        public static Body create(@Nullable MediaType contentType, String content) {
            // Text is always encoded as UTF-8 whatever content type is passed, so contentLength
            // counts bytes, not characters: a String holding the single two-byte character é
            // reports 2.
            Charset charset = Charset.forName("utf-8");
            byte[] bytes = content.getBytes(charset);
            return create(contentType, bytes);
        }
        public static Body create(@Nullable final MediaType contentType, final byte[] content) {
            return create(contentType, content, 0, content.length);
        }

        public static Body create(
                @Nullable final MediaType contentType,
                final byte[] content,
                final int offset,
                final int byteCount) {
            if (content == null) throw new NullPointerException("content == null");
            // Offset and count are checked against the array length once, here, before the body
            // exists; writeTo does not check them again.
            ApiUtils.checkOffsetAndCount(content.length, offset, byteCount);
            // The array is captured by reference rather than copied, so changing it after create()
            // changes what writeTo sends.
            return new Body() {
                @Override public MediaType contentType() {
                    return contentType;
                }

                @Override public long contentLength() {
                    // Example: create(type, data, 4, 10) on a 20-byte array reports 10 and writes
                    // bytes 4 through 13.
                    return byteCount;
                }

                @Override public void writeTo(OutputStream stream) throws IOException {
                    stream.write(content, offset, byteCount);
                }
            };
        }
    }

    public static class Builder {
        private Method method;
        private MediaType mediaType;
        private List<MRGSPair<String, String>> headers;
        private Body body;
        @Nullable private URL url;
        private boolean persistent;
        private HttpRequestRetry.Configuration retryConfiguration;
        private HttpTimeout timeoutConfiguration;

        /**
         * Defaults are GET with no body, form-encoded media type, no headers, not persistent, and
         * no retry or timeout configuration; the URL has no default, so build() fails until one is
         * set.
         */
        public Builder() {
            this.method = Method.GET;
            this.mediaType = MediaType.APPLICATION_FORM;
            this.headers = new ArrayList<>();
            this.persistent = false;
            this.retryConfiguration = null;
            this.timeoutConfiguration = null;
        }

        /**
         * Headers are appended, never replaced, so adding the same key twice keeps both pairs in
         * insertion order.
         */
        public Builder addHeader(String key, String value) {
            this.headers.add(new MRGSPair<>(key, value));
            return this;
        }

        @NonNull public HttpRequest build() {
            // A null media type can only come from mediaType(null), since both Builder
            // constructors set one.
            if (url == null) throw new IllegalStateException("url == null");
            if (mediaType == null) throw new IllegalStateException("MediaType == null");

            return new HttpRequest(this);
        }

        public Builder delete() {
            // DELETE and the no-argument post() pass ApiUtils.EMPTY_REQUEST rather than no body,
            // while get() and head() pass null; each choice still goes through the checks in
            // method().
            return method(Method.DELETE, ApiUtils.EMPTY_REQUEST);
        }

        public Builder get() {
            return method(Method.GET, null);
        }

        public Builder head() {
            return method(Method.HEAD, null);
        }

        public Builder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        /**
         * Checks run in order: null method, empty method name, then the body is matched against
         * the ApiUtils permit and require rules for the method name. Method and body change only
         * when every check passes, so a rejected call leaves the previous values in place.
         */
        public Builder method(Method method, @Nullable Body body) {
            if (method == null) throw new NullPointerException("method == null");
            if (method.toString().length() == 0) {
                throw new IllegalArgumentException("method.length() == 0");
            }
            if (body != null && !ApiUtils.permitsRequestBody(method.toString())) {
                throw new IllegalArgumentException("method " + method + " must not have a request body.");
            }
            if (body == null && ApiUtils.requiresRequestBody(method.toString())) {
                throw new IllegalArgumentException("method " + method + " must have a request body.");
            }
            this.method = method;
            this.body = body;
            return this;
        }

        public Builder persistent(boolean bool) {
            this.persistent = bool;
            return this;
        }

        public Builder post() {
            return post(ApiUtils.EMPTY_REQUEST);
        }

        public Builder retryConfiguration(@Nullable HttpRequestRetry.Configuration configuration) {
            this.retryConfiguration = configuration;
            return this;
        }

        public Builder timeoutConfiguration(@Nullable HttpTimeout configuration) {
            this.timeoutConfiguration = configuration;
            return this;
        }

        /**
         * URI.create rejects bad syntax with its own unchecked exception, which passes straight
         * through; an IOException from toURL, such as one for an unknown scheme, is rethrown as
         * IllegalArgumentException carrying the same message.
         */
        public Builder url(String url) {
            if (url == null) throw new NullPointerException("url == null");
            try {
                return url(URI.create(url).toURL());
            } catch (IOException e) {
                throw new IllegalArgumentException(e.getMessage(), e.getCause());
            }
        }

        public Builder post(Body requestBody) {
            return method(Method.POST, requestBody);
        }

        public Builder url(URL url) {
            if (url == null) throw new NullPointerException("url == null");
            this.url = url;
            return this;
        }

        /**
         * Copies every field from the request. The header list is duplicated, so headers added
         * here leave the source request's list unchanged, while the body and both configurations
         * are shared.
         */
        Builder(HttpRequest request) {
            this.url = request.url;
            this.method = request.method;
            this.mediaType = request.mediaType;
            this.headers = new ArrayList<>(request.headers);
            this.body = request.body;
            this.persistent = request.persistent;
            this.retryConfiguration = request.retryConfiguration;
            this.timeoutConfiguration = request.timeoutConfiguration;
        }
    }
}
