package games.my.mrgs.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * A module that hears the app's start and stop, and each activity's resume (onStart) and pause
 * (onStop).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface MRGSLifecycleListener {

    void onAppStart(@NonNull Activity activity);

    void onAppStop(@NonNull Activity activity);

    void onStart(@NonNull Activity activity);

    void onStop(@NonNull Activity activity);
}
