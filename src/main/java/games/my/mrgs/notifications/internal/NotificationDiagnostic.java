/*
 * Integration status is recorded by callbacks (initialized, sendPushTokenToServer,
 * onIntegrationResult) and reported as text. hasNotificationCertificate is tri-state: it stays
 * null until onIntegrationResult runs, and getIntegrationResult shows that case as "unknown".
 * getRecommendations picks its message from the same field.
 */
package games.my.mrgs.notifications.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class NotificationDiagnostic extends NotificationDiagnosticInfo {

    private static final String TAG = "MRGSNotifications";
    private static final String J_EMPTY_CERTIFICATE = "empty_notifications_certificate";

    private static final int FALSE_DEFAULT = 0;
    private boolean isInitialized = false;
    private boolean isPushTokenSentToServer = false;
    private Boolean hasNotificationCertificate;

    private NotificationDiagnostic() {
    }

    @Override
    public @NonNull
    String getIntegrationResult() {
        String notificationCert = hasNotificationCertificate != null ?
                Boolean.toString(hasNotificationCertificate) :
                "unknown";

        // isEnabled is always printed as true; only the other three lines reflect recorded state.
        return TAG + "{"
                + "\n\tisEnabled: true"
                + "\n\tisInitialized: " + isInitialized
                + "\n\tisPushTokenSentToServer: " + isPushTokenSentToServer
                + "\n\tisCertificateUpToDate: " + notificationCert
                + "\n}";
    }

    @Override
    public @NonNull
    String getRecommendations() {
        // Null yields a connectivity hint, false yields the missing server-key message, and true
        // falls through to an empty string.
        if (hasNotificationCertificate == null) {
            return TAG + ": Couldn't validate certificate. " +
                    "Make sure you have a stable internet connection and try aging.\n";

        } else if (!hasNotificationCertificate) {
            return TAG + ": Push notification server key was not added to https://console.example. "
                    + "We can't send push notifications without it. Please add a valid push notification server key in "
                    + "app settings at https://console.example. "
                    + "Learn more: https://console.example/docs/notification/add-keys/#android\n";
        }

        return "";
    }

    @Override
    public void initialized() {
        isInitialized = true;
    }

    void onIntegrationResult(@NonNull MRGSMap result) {
        // A missing key defaults to 0, which counts as having a certificate. A stored value of 1
        // makes the field false. A non-Integer value throws ClassCastException at the cast.
        hasNotificationCertificate = ((Integer) result.get(J_EMPTY_CERTIFICATE, FALSE_DEFAULT)) == FALSE_DEFAULT;
    }

    @Override
    public void sendPushTokenToServer() {
        isPushTokenSentToServer = true;
    }
}
