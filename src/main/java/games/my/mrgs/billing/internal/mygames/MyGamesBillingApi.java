package games.my.mrgs.billing.internal.mygames;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.utils.optional.BiConsumer;

/**
 * The server's answer on whether the web checkout is available in the user's region.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
interface MyGamesBillingApi {
    void requestRegionAvailability(@Nullable String storeCountryCode, @Nullable String customStoreCountryCode,
                                   @NonNull BiConsumer<HttpResponse, Throwable> consumer);
}
