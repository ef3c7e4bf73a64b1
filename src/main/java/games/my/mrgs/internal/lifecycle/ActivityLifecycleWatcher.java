/*
 * Turns the Application's per-activity callbacks into app-level events for one listener. A counter
 * of started activities gives the app's start on its first increment and the app's stop when it
 * falls back to zero, while resume and pause are passed straight through. The latest started or
 * resumed activity is kept through a weak reference, which does not hold the activity in memory.
 * Every state change and listener call runs under the instance's monitor.
 */
package games.my.mrgs.internal.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.diagnostics.CoreDiagnostic;
import games.my.mrgs.internal.diagnostics.SelfDiagnostics;

import java.lang.ref.WeakReference;

/**
 * The LifecycleWatcher that counts the started activities through the Application's activity
 * callbacks: the first start is the app's start, the last stop its stop.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ActivityLifecycleWatcher extends LifecycleWatcher implements Application.ActivityLifecycleCallbacks {

    private int startedActivities = 0;
    private boolean resumed = false;
    @Nullable
    private Application application;
    @NonNull
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    @Nullable
    private OnLifecycleListener listener;

    ActivityLifecycleWatcher() {
    }

    /**
     * Registers once with the given Application.
     */
    public synchronized void registerActivityLifecycle(@NonNull Application application) {
        // Comparing with the stored Application stops a repeated call with the same one from
        // registering the callbacks twice, which would double every event.
        if (this.application != application) {
            this.application = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public synchronized void setOnLifecycleListener(@Nullable OnLifecycleListener listener) {
        this.listener = listener;
        if (listener == null) {
            return;
        }
        final CoreDiagnostic diagnostic = SelfDiagnostics.core;
        final Activity activity = currentActivity.get();
        // Replay depends on the state. If nothing has started, nothing was missed. If the app has
        // started but the activity reference is already cleared, nothing can be replayed.
        // Otherwise the start is replayed, followed by a resume when an activity is resumed now,
        // and the diagnostic records which case it was.
        if (startedActivities == 0) {
            diagnostic.noMissedEvent();
        } else if (activity == null) {
            diagnostic.missedEventBlocked();
        } else {
            listener.onApplicationStarted(activity);
            if (resumed) {
                listener.onActivityResumed(activity);
                diagnostic.missedTwoEvents();
            } else {
                diagnostic.missedOneEvent();
            }
        }
    }

    @Nullable
    @Override
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public synchronized boolean isApplicationActive() {
        return startedActivities > 0;
    }

    @NonNull
    @Override
    public synchronized String dump() {
        return "registered=" + (application != null) + ", startedActivities=" + startedActivities
                + ", resumed=" + resumed + ", currentActivity=" + currentActivity.get()
                + ", hasListener=" + (listener != null);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public synchronized void onActivityStarted(@NonNull Activity activity) {
        currentActivity = new WeakReference<>(activity);
        // Example: A starts (count 1, app start sent with A), B starts (2, nothing sent), A stops
        // (1), B stops (0, app stop sent with B).
        startedActivities++;
        if (startedActivities == 1 && listener != null) {
            listener.onApplicationStarted(activity);
        }
    }

    @Override
    public synchronized void onActivityResumed(@NonNull Activity activity) {
        currentActivity = new WeakReference<>(activity);
        resumed = true;
        if (listener != null) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public synchronized void onActivityPaused(@NonNull Activity activity) {
        // The current activity is kept on pause, so getCurrentActivity still returns it until
        // another activity starts or resumes, or it is destroyed.
        resumed = false;
        if (listener != null) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public synchronized void onActivityStopped(@NonNull Activity activity) {
        // The guard keeps the count at zero when a stop arrives for an activity that started
        // before registration, so a later start still counts as the app's start.
        if (startedActivities > 0) {
            startedActivities--;
            if (startedActivities == 0 && listener != null) {
                listener.onApplicationStopped(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(@NonNull Activity activity) {
        // Only a destroy of the matching activity clears the reference, so a late destroy of an
        // older activity leaves the newer current one in place.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }
}
