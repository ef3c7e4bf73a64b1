package games.my.mrgs.notifications.internal;

import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.integration.DiagnosticInfo;

/**
 * The notifications' part of the integration check: told when the notification center is set up
 * and when a push token went to the server.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class NotificationDiagnosticInfo extends DiagnosticInfo {

    public abstract void initialized();

    public abstract void sendPushTokenToServer();
}
