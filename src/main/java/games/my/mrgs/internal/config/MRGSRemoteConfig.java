/*
 * Abstract access point to remote config, with a lazily created process-wide instance and listener
 * registration for config updates.
 */
package games.my.mrgs.internal.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class MRGSRemoteConfig {
    public static final String TAG = MRGSRemoteConfig.class.getSimpleName();

    public static final String ACTION = "config";


    /**
     * Volatile, so an instance written inside the lock is fully visible to threads that read it
     * without locking.
     */
    private static volatile MRGSRemoteConfig instance;

    @NonNull
    public static MRGSRemoteConfig getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists, and the second
        // check under it keeps one RemoteConfigImpl from being replaced by another.
        MRGSRemoteConfig tmp = instance;
        if (tmp == null) {
            synchronized (MRGSRemoteConfig.class) {
                tmp = instance;
                if (instance == null) {
                    tmp = new RemoteConfigImpl();
                    instance = tmp;
                }
            }
        }

        return tmp;
    }


    public abstract void addOnUpdateConfigListener(@Nullable OnUpdateConfigListener listener);
    public abstract boolean removeOnUpdateConfigListener(@NonNull OnUpdateConfigListener listener);

    @Nullable
    public abstract MRGSConfig getConfig();
    @Nullable
    public abstract MRGSConfig getLatestConfig();

    public abstract boolean hasConfig();

    public abstract void updateConfig();


    public interface OnUpdateConfigListener {
        void onConfigUpdated(@NonNull MRGSConfig config);
    }

}
