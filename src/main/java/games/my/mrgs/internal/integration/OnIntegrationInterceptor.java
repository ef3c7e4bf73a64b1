package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * A module that adds its own parameters to the integration check's request and reads the
 * server's answer.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface OnIntegrationInterceptor {

    void onIntegrationResult(@NonNull CheckIntegrationResult result);

    void onInterceptRequest(@NonNull CheckIntegrationRequest request);
}
