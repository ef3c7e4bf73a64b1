package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.UiThread;

import games.my.mrgs.billing.internal.mygames.GamesProduct;
import games.my.mrgs.billing.internal.mygames.MygamesProductRequest;

import java.util.List;

/**
 * The web checkout's products, or the error in the request's code and message.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface QueryCallback {
    @UiThread
    void onResult(@NonNull MygamesProductRequest request, @Nullable String windowTitle, @Nullable List<GamesProduct> products);
}
