/*
 * Forwards should-show decisions to a listener that setBase can assign, replace or clear at any
 * time.
 */
package games.my.mrgs.notifications.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;

/**
 * Class-wrapper that delegates to an {@code OnShouldShowNotificationListener} which can be assigned later.
 *
 * @hide
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class OnShouldShowNotificationListenerWrapper implements MRGSPushNotificationHandler.OnShouldShowNotificationListener {

    @Nullable
    private MRGSPushNotificationHandler.OnShouldShowNotificationListener base;

    @Nullable
    public MRGSPushNotificationHandler.OnShouldShowNotificationListener getBase() {
        return base;
    }

    @Override
    public boolean onShouldShowNotification(@NonNull MRGSPushNotification notification, boolean shouldShowValue) {
        // Answers false when no base listener is set, whatever shouldShowValue is; otherwise
        // returns the base listener's answer unchanged.
        return base != null && base.onShouldShowNotification(notification, shouldShowValue);
    }

    public void setBase(@Nullable MRGSPushNotificationHandler.OnShouldShowNotificationListener base) {
        this.base = base;
    }
}
