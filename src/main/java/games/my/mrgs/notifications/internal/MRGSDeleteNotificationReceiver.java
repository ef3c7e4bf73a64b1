package games.my.mrgs.notifications.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;

/**
 * Told when the user dismisses a local notification: its group is emptied, so the next one of the
 * group is shown alone again.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MRGSDeleteNotificationReceiver extends BroadcastReceiver {
    static final String ACTION_DELETE_NOTIFICATION = "games.my.mrgs.intent.action.DELETE_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_DELETE_NOTIFICATION.equals(intent.getAction())) {
            return;
        }
        int groupId = intent.getIntExtra("group_id", 0);
        MRGSLog.d("MRGSDeleteNotificationReceiver notification dismissed, group: " + groupId);
        MRGSPushNotificationGrouping.instance(context).remove(groupId);
    }
}
