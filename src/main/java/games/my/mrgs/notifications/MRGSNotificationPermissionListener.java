package games.my.mrgs.notifications;

/**
 * Hears whether notifications may be shown, after a permission request or a check of the settings.
 */
public interface MRGSNotificationPermissionListener {

    void onGrandNotificationsResult(boolean granted);
}
