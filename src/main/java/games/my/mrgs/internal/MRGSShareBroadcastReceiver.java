package games.my.mrgs.internal;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSShareResult;
import games.my.mrgs.utils.optional.BiConsumer;

/**
 * Hears from the chooser which app the user picked, and tells the running share.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSShareBroadcastReceiver extends BroadcastReceiver {

    /**
     * The running share's consumer; null when no share runs.
     */
    @Nullable
    public static volatile BiConsumer<MRGSShareResult, MRGSError> shareResultListener;

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        BiConsumer<MRGSShareResult, MRGSError> listener = shareResultListener;
        if (listener != null) {
            listener.accept(new ShareResultImpl(MRGSShareResult.Status.SHARED,
                    chosen != null ? chosen.getPackageName() : null), null);
        }
    }
}
