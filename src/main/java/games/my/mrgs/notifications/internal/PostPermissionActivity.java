/*
 * Asks the user for the POST_NOTIFICATIONS permission inside a short-lived activity and reports
 * the answer through a ResultReceiver carried in the intent extras. start packs the receiver into
 * the extras and launches the activity. onCreate reads the receiver back and requests the
 * permission; onRequestPermissionsResult then sends a granted flag to the receiver and finishes.
 * When the extras or the receiver are missing, the activity finishes at once without sending any
 * result. onSaveInstanceState keeps the receiver across recreation.
 */
package games.my.mrgs.notifications.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.safedk.android.utils.Logger;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;

/**
 * Activity which show post notifications permission, after user agree or decline permission - finish activity.
 * For Start activity use {@link #start(Context, PostPermissionResultReceiver)} to transfer data.
 *
 * @hide
 */
public class PostPermissionActivity extends Activity {
    public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    /**
     * Request code checked in onRequestPermissionsResult; results with any other code are not
     * forwarded, but the activity still finishes.
     */
    private static final int REQUEST_POST_PERMISSION = 1005;
    private static final String POST_RESULT_RECEIVER_KEY = "post_notifications_result_receiver";

    private ResultReceiver resultReceiver;
    /**
     * These flags feed only the log line in onStop.
     */
    private boolean isPermissionWasRequested = false;
    private boolean isPermissionHasResult = false;


    // region Permissions

    private void finishPostPermissionActivity(@NonNull String errorMessage) {
        // Resets the "requested on start" user default only when it is currently true, then
        // finishes without notifying the receiver.
        MRGSLog.d(errorMessage);
        if (MRGS.getUserDefaults("games.my.mrgs.notifications.post_permission_was_requested_on_start", false)) {
            MRGS.setUserDefaults("games.my.mrgs.notifications.post_permission_was_requested_on_start", false);
        }
        PostPermissionActivity.this.finish();
    }

    private void requestPostPermission() {
        isPermissionWasRequested = true;
        ActivityCompat.requestPermissions(PostPermissionActivity.this, new String[]{POST_NOTIFICATIONS},
                REQUEST_POST_PERMISSION);
    }

    // endregion

    // region Start routine

    public static void start(@NonNull Context context, @NonNull PostPermissionResultReceiver resultReceiver) {
        // The receiver is Parcelable, so it travels inside the intent extras to the new activity.
        Bundle arguments = new Bundle();

        arguments.putParcelable(POST_RESULT_RECEIVER_KEY, resultReceiver);

        Intent intent = new Intent(context, PostPermissionActivity.class);
        intent.putExtras(arguments);

        startActivitySafely(context, intent);
    }

    // Logs the call and starts the activity unless the intent is null
    public static void startActivitySafely(Context context, Intent intent) {
        // The log line runs before the null check, so a null intent is logged and then ignored.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    // endregion Start routine

    // region Activity lifecycle

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the intent, so a recreated activity reuses the receiver
        // stored by onSaveInstanceState; that path also requests the permission again.
        Bundle savedData = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (savedData != null) {
            resultReceiver = savedData.getParcelable(POST_RESULT_RECEIVER_KEY);
            if (resultReceiver == null) {
                finishPostPermissionActivity("Post permission activity can,t send results, result receiver is null");
                return;
            }

            requestPostPermission();
        } else {
            finishPostPermissionActivity("Post permission activity can,t send results, data is null");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_POST_PERMISSION) {
            Bundle result = new Bundle();
            // Counts as granted only when there is at least one result and the first one is
            // PERMISSION_GRANTED. An empty array, as returned for a cancelled request, counts as
            // denied.
            result.putBoolean(PostPermissionResultReceiver.POST_PERMISSION_GRANTED_KEY,
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

            if (resultReceiver != null) {
                resultReceiver.send(RESULT_OK, result);
            }

            isPermissionHasResult = true;
        }
        // Finishes for every request code, so the activity does not stay open after a permission
        // callback.
        PostPermissionActivity.this.finish();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable(POST_RESULT_RECEIVER_KEY, resultReceiver);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MRGSLog.d("PostPermission was requested: " + isPermissionWasRequested + ", has result: " + isPermissionHasResult);
    }

    // endregion
}
