package games.my.mrgs.notifications.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.utils.optional.Consumer;

/**
 * Common interface to get push notification token.
 *
 * @hide
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface PushMessaging {
    /**
     * Provides access to push notification token.
     */
    void getToken(@NonNull Consumer<PushTokenInfo> callback);

    /**
     * Initializes the push messaging.
     */
    void initialize(@NonNull Context appContext);
}
