/*
 * Entry point of the SDK. The static service overloads hand startup to MRGServiceImpl, either with
 * an app id and secret or with a params object plus module params. getInstance lazily creates the
 * single MRGServiceImpl. Because getInstance only ever creates that class, the casts in
 * getAppContext and in MRGSBroadcastReceiver hold. State queries such as isInitialized and
 * isCrashReportEnabled are answered by that instance, and MRGSCrashReports reads the latter before
 * it subscribes a thread.
 */
package games.my.mrgs;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

/**
 * The services SDK: its start (service) and its state. The work is done by MRGServiceImpl.
 */
public abstract class MRGService {

    /**
     * Volatile so that the unlocked read in getInstance sees a fully constructed service.
     */
    private static volatile MRGService instance;

    @NonNull
    public static MRGService getInstance() {
        // Checked twice, outside and inside the lock, so concurrent first calls still create only
        // one MRGServiceImpl.
        if (instance == null) {
            synchronized (MRGService.class) {
                if (instance == null) {
                    instance = new MRGServiceImpl();
                }
            }
        }
        return instance;
    }

    /**
     * The application context, known from the SDK's provider on; null before.
     */
    @Nullable
    public static Context getAppContext() {
        // Calling this creates the service instance if it does not exist yet.
        return ((MRGServiceImpl) getInstance()).getContext();
    }

    /**
     * Starts the SDK with the settings of the MRGService.xml asset.
     */
    public static void service(@NonNull Context context, @NonNull String appId, @NonNull String appSecret,
                               @Nullable MRGSServerData.MRGSServerDataDelegate serverDataDelegate) {
        MRGServiceImpl.service(context, appId, appSecret, serverDataDelegate);
    }

    /**
     * Module params may be null when no module needs its own settings.
     */
    public static void service(@NonNull Context context, @NonNull MRGServiceParams options,
                               @Nullable List<MRGSModuleParams> moduleParams,
                               @Nullable MRGSServerData.MRGSServerDataDelegate serverDataDelegate) {
        MRGServiceImpl.service(context, options, moduleParams, serverDataDelegate);
    }

    public abstract int getServerTime();

    public abstract void checkIntegration();

    /**
     * The consumer may be null.
     */
    public abstract void checkIntegration(@Nullable Consumer<MRGSIntegrationCheckResult> consumer);

    public abstract void setHost(@Nullable String host);

    public abstract boolean isInitialized();

    public abstract boolean isAppActive();

    public abstract boolean isDebuggable();

    public abstract boolean isTestDevice();

    public abstract boolean isCrashReportEnabled();

    public abstract void setOnStatEventListener(@Nullable BiConsumer<String, Map<String, Object>> listener);

    @Nullable
    public abstract Activity getCurrentActivity();
}
