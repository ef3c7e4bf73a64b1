/*
 * start packs the options and the receiver into the intent, and onCreate builds the share intent
 * with ShareUtils and opens the chooser for a result. The chooser also gets a PendingIntent, so
 * the app the user picks is broadcast to MRGSShareBroadcastReceiver. The chooser's result and each
 * early failure go through finishWith, which sends the result code to the receiver and closes the
 * activity.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSShareOptions;
import games.my.mrgs.internal.utils.ShareUtils;

/**
 * An activity with no view that opens the system's share chooser and hands its result code to the
 * ResultReceiver it was started with, then closes.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSShareActivityProxy extends Activity {

    private static final String EXTRA_OPTIONS = "games.my.mrgs.share.options";
    private static final String EXTRA_RECEIVER = "games.my.mrgs.share.receiver";
    private static final int REQUEST_SHARE = 7001;

    public static void start(@NonNull Context context, @NonNull MRGSShareOptions options, @NonNull ResultReceiver receiver) {
        Intent intent = new Intent(context, MRGSShareActivityProxy.class)
                .putExtra(EXTRA_OPTIONS, options)
                .putExtra(EXTRA_RECEIVER, receiver);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the activity is being recreated while its chooser is already open;
        // opening another would show a second chooser, and the first one's result still arrives in
        // onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        MRGSShareOptions options = getIntent().getParcelableExtra(EXTRA_OPTIONS);
        // Missing options end the share at once as cancelled.
        if (options == null) {
            finishWith(RESULT_CANCELED);
            return;
        }
        Intent share = ShareUtils.CreateShareIntent(this, options);
        // FLAG_UPDATE_CURRENT reuses the one PendingIntent for request code 7001, and FLAG_MUTABLE
        // lets the chooser add EXTRA_CHOSEN_COMPONENT before it broadcasts.
        PendingIntent chosen = PendingIntent.getBroadcast(this, REQUEST_SHARE,
                new Intent(this, MRGSShareBroadcastReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // If the chooser cannot start, the share is cancelled instead of leaving an empty activity
        // open.
        try {
            startActivityForResult(Intent.createChooser(share, options.getTitle(), chosen.getIntentSender()), REQUEST_SHARE);
        } catch (Exception e) {
            MRGSLog.error("MRGSShareActivityProxy couldn't open the chooser", e);
            finishWith(RESULT_CANCELED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser's result code goes to the receiver unchanged; which app was picked arrives
        // separately through the broadcast.
        if (requestCode == REQUEST_SHARE) {
            finishWith(resultCode);
        }
    }

    @SuppressWarnings("deprecation")
    private void finishWith(int resultCode) {
        // The receiver is read back from the intent, so it is still there after recreation;
        // without one the activity just finishes.
        ResultReceiver receiver = getIntent().getParcelableExtra(EXTRA_RECEIVER);
        if (receiver != null) {
            receiver.send(resultCode, null);
        }
        finish();
    }
}
