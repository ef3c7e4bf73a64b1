package games.my.mrgs.notifications.internal;

/**
 * Whether the app may show notifications, and whether it may still ask for it.
 */
public interface MRGSNotificationSettings {

    enum AuthorizationStatus {
        NOT_DETERMINED, DENIED, AUTHORIZED
    }

    boolean canRequestPermission();

    AuthorizationStatus getAuthorizationStatus();
}
