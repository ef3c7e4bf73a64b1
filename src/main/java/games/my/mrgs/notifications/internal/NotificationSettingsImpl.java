/*
 * An immutable value holds an authorization status and whether a permission request is possible,
 * with toString formatting both for logs.
 */
package games.my.mrgs.notifications.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class NotificationSettingsImpl implements MRGSNotificationSettings {
    private final MRGSNotificationSettings.AuthorizationStatus authorizationStatus;
    private final boolean canRequestPermission;

    /**
     * Neither argument is checked; a null status is stored and printed as "null".
     */
    public NotificationSettingsImpl(MRGSNotificationSettings.AuthorizationStatus authorizationStatus, boolean canRequestPermission) {
        this.authorizationStatus = authorizationStatus;
        this.canRequestPermission = canRequestPermission;
    }

    @Override
    public boolean canRequestPermission() {
        return canRequestPermission;
    }

    @Override
    public MRGSNotificationSettings.AuthorizationStatus getAuthorizationStatus() {
        return authorizationStatus;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSNotificationSettings"
                + " authorization status: " + authorizationStatus
                + ", can request permission: " + canRequestPermission;
    }
}
