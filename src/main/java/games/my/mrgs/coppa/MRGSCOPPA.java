package games.my.mrgs.coppa;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.internal.CoppaIml;
import games.my.mrgs.utils.optional.BiConsumer;

/**
 * The COPPA flow: the user's birthday, then for a child the parent's e-mail and its check, or the
 * restrict page.
 */
public abstract class MRGSCOPPA {
    private static volatile MRGSCOPPA instance;

    @NonNull
    public static MRGSCOPPA getInstance() {
        if (instance == null) {
            synchronized (MRGSCOPPA.class) {
                if (instance == null) {
                    instance = new CoppaIml();
                }
            }
        }
        return instance;
    }

    public abstract void setUp(@NonNull String appId, @NonNull String appSecret);

    /**
     * Shows the flow unless the user already passed it; the callback gets its result or error.
     */
    public abstract void showCoppaFlowIfNeed(@NonNull Activity activity, @Nullable BiConsumer<MRGSCOPPAShowResult, MRGSError> callback);

    public interface OnShowResultListener {
        void onShowFinished(@NonNull MRGSCOPPAShowResult result);

        void onShowFailed(@NonNull MRGSError error);
    }
}
