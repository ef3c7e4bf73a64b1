/*
 * Holds one immutable answer. Every field is final and is set only from a Builder, which is either
 * new or copied from an existing response by newBuilder, so changing a response means copying it,
 * altering the copy and building again. Builder.build fills each dirty time left negative with the
 * matching exchange time before the constructor copies the builder's fields.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * The answer to one HttpRequest. startTime/endTime span the single exchange that gave it; the
 * "dirty" times may be widened by an interceptor to span every retry and delay (they default to
 * the exchange's own times).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class HttpResponse {
    private final HttpRequest request;
    private final int code;
    private final String message;
    @Nullable private final String body;
    private final long startTime;
    private final long endTime;
    private final long startTimeDirty;
    private final long endTimeDirty;

    HttpResponse(Builder builder) {
        this.request = builder.request;
        this.code = builder.code;
        this.message = builder.message;
        this.body = builder.body;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.startTimeDirty = builder.startTimeDirty;
        this.endTimeDirty = builder.endTimeDirty;
    }

    /**
     * The body as UTF-8 text; null when the server sent none.
     */
    @Nullable
    public String body() {
        return body;
    }

    public int code() {
        return code;
    }

    public long endTime() {
        return endTime;
    }

    public long endTimeDirty() {
        return endTimeDirty;
    }

    /**
     * True for the 2xx codes.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public String message() {
        return message;
    }

    /**
     * Copies every field, including dirty times that the earlier build already filled, so those
     * stay fixed when only the exchange times change. For example, startTime 1000 and endTime 1200
     * built without dirty times give dirty times 1000 and 1200, and
     * newBuilder().endTime(1500).build() keeps endTimeDirty at 1200 unless endTimeDirty is set
     * too.
     */
    @NonNull
    public Builder newBuilder() {
        return new Builder(this);
    }

    public HttpRequest request() {
        return request;
    }

    public long startTime() {
        return startTime;
    }

    public long startTimeDirty() {
        return startTimeDirty;
    }

    public static final class Builder {
        HttpRequest request;
        int code;
        /**
         * Starts empty, and message(null) also stores an empty string, so a built response's
         * message is not null.
         */
        String message = "";
        String body;
        long startTime;
        long endTime;
        /**
         * -1 marks a dirty time that was not set; build replaces any negative value with the
         * exchange time, so every negative value counts as unset.
         */
        long startTimeDirty = -1;
        long endTimeDirty = -1;

        public Builder() {
        }

        Builder(HttpResponse response) {
            this.request = response.request;
            this.code = response.code;
            this.message = response.message;
            this.body = response.body;
            this.startTime = response.startTime;
            this.endTime = response.endTime;
            this.startTimeDirty = response.startTimeDirty;
            this.endTimeDirty = response.endTimeDirty;
        }

        public Builder body(@Nullable String body) {
            this.body = body;
            return this;
        }

        @NonNull
        public HttpResponse build() {
            // The fallback lets a response that went through no widening interceptor report dirty
            // times equal to its own exchange: startTime 500 with no startTimeDirty gives
            // startTimeDirty 500.
            if (startTimeDirty < 0) startTimeDirty = startTime;
            if (endTimeDirty < 0) endTimeDirty = endTime;
            return new HttpResponse(this);
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder endTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder endTimeDirty(long endTimeDirty) {
            this.endTimeDirty = endTimeDirty;
            return this;
        }

        public Builder message(@Nullable String message) {
            this.message = message != null ? message : "";
            return this;
        }

        public Builder request(HttpRequest request) {
            this.request = request;
            return this;
        }

        public Builder startTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder startTimeDirty(long startTimeDirty) {
            this.startTimeDirty = startTimeDirty;
            return this;
        }
    }
}
