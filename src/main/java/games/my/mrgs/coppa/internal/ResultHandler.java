/*
 * Carries the outcome of the COPPA dialog back to registered listeners through an Android
 * ResultReceiver. The static sendResult and sendError methods pack a Bundle and send it.
 * sendResult stores a Reason ordinal under "result", and sendError stores a parcelable error under
 * "error". onReceiveResult unpacks the Bundle and passes it to every listener in the shared list.
 * The error key is checked first, so a bundle that holds an error is always reported as a failure.
 */
package games.my.mrgs.coppa.internal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ResultHandler extends ResultReceiver {
    // keys
    private static final String KEY_ERROR = "error";
    private static final String KEY_RESULT = "result";

    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    private final List<MRGSCOPPA.OnShowResultListener> listeners;

    /**
     * The list reference is stored as given, so later changes the owner makes to that list change
     * who gets notified.
     */
    public ResultHandler(@NonNull List<MRGSCOPPA.OnShowResultListener>listeners) {
        // A main-looper Handler makes send() post onReceiveResult to the main thread, so listeners
        // run on the UI thread whichever thread sent the result.
        super(new Handler(Looper.getMainLooper()));
        this.listeners = listeners;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultData == null) {
            Log.e("COPPA", "onReceiveResult data is null");
            return;
        }

        if (resultData.containsKey(KEY_ERROR)) {
            MRGSError error = resultData.getParcelable(KEY_ERROR);
            notifyError(error);
            return;
        }

        // A bundle without "result" falls back to UNKNOWN. The int is an enum ordinal written by
        // sendResult, so sender and receiver rely on the same Reason order; for example, ordinal 0
        // maps back to values()[0].
        int resultOrdinal = resultData.getInt(KEY_RESULT, MRGSCOPPAShowResult.Reason.UNKNOWN.ordinal());
        MRGSCOPPAShowResult.Reason result = MRGSCOPPAShowResult.Reason.values()[resultOrdinal];
        notifyResult(result);
    }

    private void notifyError(@NonNull MRGSError error) {
        Log.d("MRGSCOPPA", "NotifyError " + error);
        for (MRGSCOPPA.OnShowResultListener listener : listeners) {
            listener.onShowFailed(error);
        }
    }

    private void notifyResult(@NonNull MRGSCOPPAShowResult.Reason result) {
        Log.d("MRGSCOPPA", "NotifyResult " + result.description);
        for (MRGSCOPPA.OnShowResultListener listener : listeners) {
            // Each listener receives its own COPPAShowResult wrapping the same reason.
            listener.onShowFinished(new COPPAShowResult(result));
        }
    }

    // region Data factory

    public static void sendResult(@Nullable ResultReceiver receiver, @NonNull MRGSCOPPAShowResult.Reason result) {
        // A null receiver means the result is dropped with no log.
        if (receiver != null) {
            Bundle data = new Bundle();
            data.putInt(KEY_RESULT, result.ordinal());
            receiver.send(Activity.RESULT_OK, data);
        }
    }

    public static void sendError(@Nullable ResultReceiver receiver, @NonNull MRGSError error) {
        if (receiver != null) {
            Bundle data = new Bundle();
            data.putParcelable(KEY_ERROR, error);
            // The result code differs from sendResult, but onReceiveResult ignores the code and
            // decides only by which key the bundle holds.
            receiver.send(Activity.RESULT_CANCELED, data);
        }
    }

    // endregion
}
