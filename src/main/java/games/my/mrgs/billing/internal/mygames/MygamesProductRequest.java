/*
 * Immutable code-and-message result of a web checkout step. It is built through Builder and handed
 * by PurchaseResultMapper and the checkout activities to the billing listeners.
 */
package games.my.mrgs.billing.internal.mygames;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * The outcome of a web checkout request: 0 done, 1 cancelled, 5 failed payment, 6 error, 7 page
 * not loaded.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MygamesProductRequest {
    private final int code;
    @NonNull
    private final String message;

    private MygamesProductRequest(int code, @NonNull String message) {
        this.code = code;
        this.message = message;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        // Code 1 with message Payment cancelled, for example, gives MygamesProductRequest{code=1,
        // message='Payment cancelled'}.
        return "MygamesProductRequest{code=" + code + ", message='" + message + "'}";
    }

    public static final class Builder {
        /**
         * An unset code stays 0, so builder().build() gives the success code with an empty
         * message.
         */
        private int code;
        private String message = "";

        @NonNull
        public Builder code(int code) {
            this.code = code;
            return this;
        }

        @NonNull
        public Builder message(@NonNull String message) {
            this.message = message;
            return this;
        }

        @NonNull
        public MygamesProductRequest build() {
            return new MygamesProductRequest(code, message);
        }
    }
}
