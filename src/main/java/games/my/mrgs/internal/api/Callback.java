package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.IOException;

/**
 * The result of an enqueued Call: an HTTP response of any code, or the IOException that kept the
 * request from getting one.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Callback {
    void onFailure(@NonNull Call call, @NonNull IOException e);

    void onResponse(@NonNull Call call, @NonNull HttpResponse response) throws IOException;
}
