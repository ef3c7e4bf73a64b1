package games.my.mrgs.internal.lifecycle;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * Watches the app's activities and tells its one listener when the app comes to the foreground,
 * when an activity resumes or pauses, and when the app goes to the background.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class LifecycleWatcher {

    private static final LifecycleWatcher INSTANCE = new ActivityLifecycleWatcher();

    @NonNull
    public static LifecycleWatcher getInstance() {
        return INSTANCE;
    }

    /**
     * A listener set while the app is already in the foreground hears at once the events it
     * missed (the app's start, then the current activity's resume).
     */
    public abstract void setOnLifecycleListener(@Nullable OnLifecycleListener listener);

    @Nullable
    public abstract Activity getCurrentActivity();

    public abstract boolean isApplicationActive();

    /**
     * The watcher's state, for diagnostics.
     */
    @NonNull
    public abstract String dump();

    public interface OnLifecycleListener {
        void onApplicationStarted(@NonNull Activity activity);

        void onActivityResumed(@NonNull Activity activity);

        void onActivityPaused(@NonNull Activity activity);

        void onApplicationStopped(@NonNull Activity activity);
    }
}
