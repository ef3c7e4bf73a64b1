package games.my.mrgs.internal.notification;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;

/**
 * A module that hears of the notifications the user taps.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface NotificationListener {

    void onNotificationClicked(@NonNull MRGSMap notification);
}
