/*
 * Receives the answer from PostPermissionActivity on the main thread, because the Handler given to
 * ResultReceiver uses the main looper, and passes the granted flag to the listener. Each result,
 * granted or not, also sets the PERMISSION_REQUEST_KEY user default to true before the listener
 * runs.
 */
package games.my.mrgs.notifications.internal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.notifications.MRGSNotificationPermissionListener;

/**
 * Helper class to receive results from {@link PostPermissionActivity}.
 *
 * @hide
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PostPermissionResultReceiver extends ResultReceiver {

    public static final String POST_PERMISSION_GRANTED_KEY = "mrgs_notifications_granted_key";
    public static final String PERMISSION_REQUEST_KEY = "post_notification_request_was_show";
    @NonNull
    private final MRGSNotificationPermissionListener callback;

    public PostPermissionResultReceiver(@NonNull MRGSNotificationPermissionListener callback) {
        super(new Handler(Looper.getMainLooper()));
        this.callback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        boolean isPermissionGranted = false;

        if (resultCode == Activity.RESULT_OK) {
            // resultData is read only for RESULT_OK; any other result code leaves the flag false.
            isPermissionGranted = resultData.getBoolean(POST_PERMISSION_GRANTED_KEY);
        }

        MRGS.setUserDefaults(PERMISSION_REQUEST_KEY, true);

        MRGSLog.d("PostPermission result, is permission granted: " + isPermissionGranted);
        callback.onGrandNotificationsResult(isPermissionGranted);
    }
}
