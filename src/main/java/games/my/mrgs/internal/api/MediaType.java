/*
 * Lists the content types a request or body can declare. Each constant returns its header value
 * from toString, so callers need toString rather than name(); only the multipart value carries a
 * charset parameter.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public enum MediaType {
    TEXT_PLAIN {
        @Override
        @NonNull
        public String toString() {
            return "text/plain";
        }
    },
    APPLICATION_FORM {
        @Override
        @NonNull public String toString() {
            return "application/x-www-form-urlencoded";
        }
    },
    MULTIPART_FORM {
        @Override
        @NonNull
        public String toString() {
            return "multipart/form-data; charset=utf-8";
        }
    },
    APPLICATION_JSON {
        @Override
        @NonNull
        public String toString() {
            return "application/json";
        }
    };
}
