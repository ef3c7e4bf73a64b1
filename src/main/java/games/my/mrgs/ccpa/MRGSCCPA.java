package games.my.mrgs.ccpa;

import android.content.Context;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGService;
import games.my.mrgs.ccpa.internal.CCPA;

/**
 * The user's CCPA "do not sell" choice (1: do not share data) and whether the user is under CCPA.
 */
public abstract class MRGSCCPA {
    private static volatile MRGSCCPA instance;

    /**
     * The first call creates the instance, which hands the stored choice to the ad SDKs.
     */
    @NonNull
    public static MRGSCCPA getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (MRGSCCPA.class) {
                if (instance == null) {
                    instance = new CCPA(context);
                }
            }
        }
        return instance;
    }

    @NonNull
    public static MRGSCCPA getInstance() {
        return getInstance(MRGService.getAppContext());
    }

    public abstract void setCCPAUserPreference(int preference);

    public abstract int getCCPAUserPreference();

    @Deprecated
    public abstract boolean isUnderCCPA();
}
