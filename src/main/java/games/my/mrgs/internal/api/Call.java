package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.IOException;

/**
 * One request ready to be sent, either now on the calling thread (execute) or later on the
 * client's Dispatcher (enqueue).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Call {
    @NonNull
    HttpRequest request();

    @NonNull
    HttpResponse execute() throws IOException;

    void enqueue(@NonNull Callback callback);

    interface Factory {
        Call newCall(HttpRequest request);
    }
}
