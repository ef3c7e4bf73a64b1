/*
 * Contract for the two COPPA e-mail requests. createEmail registers a parent's address with a
 * language and answers with a JSON object. checkEmail sends several tokens at once and answers
 * with a JSON array.
 */
package games.my.mrgs.coppa.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The COPPA e-mail endpoints: blocking calls that answer through their callback.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface CoppaApi {
    void checkEmail(@NonNull List<String> tokens, @NonNull Callback<JSONArray> callback);

    void createEmail(@NonNull String email, @NonNull String lang, @NonNull Callback<JSONObject> callback);

    interface Callback<T> {
        void onSuccess(@NonNull T result);

        void onFailure(@NonNull Exception exception);
    }
}
