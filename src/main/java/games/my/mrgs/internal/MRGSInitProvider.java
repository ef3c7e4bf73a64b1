/*
 * A content provider that serves no data and exists for its onCreate hook, which the platform runs
 * during app startup before Application.onCreate. onCreate hands the provider's context to
 * MRGServiceImpl and, when that context is an Application, registers the activity lifecycle
 * watcher on it. Each stage is reported to the core self-diagnostics. The query, insert, update,
 * delete and getType methods return only 0 or null.
 */
package games.my.mrgs.internal;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.diagnostics.CoreDiagnostic;
import games.my.mrgs.internal.diagnostics.SelfDiagnostics;
import games.my.mrgs.internal.lifecycle.ActivityLifecycleWatcher;
import games.my.mrgs.internal.lifecycle.LifecycleWatcher;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MRGSInitProvider extends ContentProvider {

    private static final String TAG = "MRGSInitProvider";

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // The diagnostics calls follow the startup order: onInitProviderCalled always fires,
        // onInitProviderCalledWithApp fires only for an Application context, and
        // initProviderInitializedWatcher fires only after registration returns.
        final CoreDiagnostic core = SelfDiagnostics.core;
        core.onInitProviderCalled();
        final Context applicationContext = getContext();
        // The context is stored before the type check, so MRGServiceImpl receives it even when it
        // is null or not an Application.
        MRGServiceImpl.setAppContext(applicationContext);
        if (applicationContext instanceof Application) {
            core.onInitProviderCalledWithApp();
            Log.d(TAG, "Starting lifecycle watcher");
            LifecycleWatcher lifecycleWatcher = LifecycleWatcher.getInstance();
            ((ActivityLifecycleWatcher)lifecycleWatcher).registerActivityLifecycle((Application) applicationContext);
            core.initProviderInitializedWatcher();
        } else {
            // This branch runs when getContext returns null and also when it returns a Context
            // that is not an Application.
            Log.d(TAG, "Starting lifecycle watcher was failed, cause applicationContest is null");
        }
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
