/*
 * Gives one process-wide MRGSApplication through getInstance, which creates an MRGSApplicationImpl
 * on first use. Callers then read ids, version, install time and the launcher icon, or start a
 * share, through the abstract methods that the implementation answers.
 */
package games.my.mrgs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

import games.my.mrgs.internal.MRGSApplicationImpl;
import games.my.mrgs.utils.optional.BiConsumer;

/**
 * The app as the SDK knows it: its ids, version, install time and sharing. The work is done by
 * MRGSApplicationImpl.
 */
public abstract class MRGSApplication {

    /**
     * Volatile so that a thread reading a non-null instance outside the lock also sees it fully
     * constructed.
     */
    private static volatile MRGSApplication instance;

    @NonNull
    public static MRGSApplication getInstance() {
        // Checked once without the lock so later calls skip locking. It is checked again inside
        // the lock so two threads that both saw null create only one implementation.
        if (instance == null) {
            synchronized (MRGSApplication.class) {
                if (instance == null) {
                    instance = new MRGSApplicationImpl();
                }
            }
        }
        return instance;
    }

    public abstract String getAppId();

    @NonNull
    public abstract String getAppSecret();

    @Nullable
    public abstract String getApplicationBuild();

    @Nullable
    public abstract String getApplicationVersion();

    @NonNull
    public abstract String getApplicationBundleName();

    @Nullable
    public abstract String getPackageName();

    @NonNull
    public abstract MRGSMap getDictionary();

    public abstract long getInstallTime();

    public abstract int getLauncherIconId(@NonNull Context context);

    public abstract void markAsUpdated(Date date);

    public abstract void share(@NonNull Context context, @NonNull MRGSShareOptions shareOptions);

    public abstract void share(@NonNull Context context, @NonNull MRGSShareOptions shareOptions,
                               @Nullable BiConsumer<MRGSShareResult, MRGSError> resultConsumer);
}
