/*
 * Tracks the host application's identity and play time, reports them to the backend, and runs a
 * share flow. startSession stamps the session start, may rotate the session id, and queues an
 * "applicationRun" request once device info arrives. endSession adds the elapsed seconds to the
 * stored totals and queues "applicationExit", and dateChange rolls the daily counter when the day
 * value changes. Package, label, version, build and installer are read lazily from the Android
 * package manager, cached in fields and combined by getDictionary. A registration record is
 * archived, encrypted and stored in user defaults, and share allows one dialog at a time through a
 * flag that its result callback clears.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSArchive;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSShareOptions;
import games.my.mrgs.MRGSShareResult;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.diagnostics.CoreDiagnostic;
import games.my.mrgs.internal.diagnostics.SelfDiagnostics;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.internal.utils.ShareUtils;
import games.my.mrgs.utils.ContextExtKt;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.Date;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSApplicationImpl extends MRGSApplication {

    /**
     * bundleIdentifierKey, registerTimeKey and loginTimeKey name entries of the archived
     * registration record; bundleIdentifierKey is also the package entry in getDictionary.
     */
    private static final String bundleIdentifierKey = "applicationBundleIdentifier";
    private static final String registerTimeKey = "applicationRegisterTime";
    private static final String loginTimeKey = "applicationLoginTime";
    /**
     * todaySessionKey, allSessionKey and currentDayKey are user-defaults names for seconds played
     * on the current day, seconds played overall, and the MRGS.day() value the daily counter
     * belongs to.
     */
    private static final String todaySessionKey = "todaySessionKey";
    private static final String allSessionKey = "allSessionKey";
    /**
     * User-defaults name under which the registration record is kept as Base64 text of the
     * encrypted archive.
     */
    private static final String serviceAppKey = "MRGServiceApplication";
    private static final String currentDayKey = "currentDayKey";
    private static final String effectiveRegAlreadyGiven = "effectiveRegAlreadyGiven";

    // Данные о приложении
    private String appId;
    private String appSecret;

    private String applicationVersionCode;
    private String applicationVersionName;
    private String applicationLabel;

    private String packageName;
    /**
     * Stays empty until startSession generates an id; with _logoutTime still 0, a current Unix
     * timestamp passes the 300-second gap test on the first start.
     */
    private String sessionId = "";

    // Данные о начале сессии
    private int _currentSession = 0;
    /**
     * Set only by markAsUpdated; while true, getDictionary adds an "updated" entry carrying
     * registrationDate.
     */
    private boolean markedAsUpdated = false;

    /**
     * Unix seconds of the date given to markAsUpdated, or 0 when that date was null.
     */
    private long registrationDate = 0l;
    /**
     * _currentSession above is the Unix second at which the current counting segment began;
     * _logoutTime is the Unix second of the last endSession and feeds the 300-second session-id
     * rule.
     */
    private int _logoutTime = 0;

    /**
     * Null means the installer has not been looked up yet; an empty string means it was looked up
     * and none was reported, so either outcome is cached.
     */
    @Nullable
    private String packageInstall = null;

    /**
     * Read on the caller's thread in share and cleared on the main thread in the result callback;
     * volatile makes that write visible across threads.
     */
    private volatile boolean isShareDialogRunning = false;

    private void generateNewSessionId() {
        sessionId = MRGS.generateUniqueIdNew();

        MRGSLog.d("generateNewSessionId: " + getSessionId());
    }

    /**
     * getDictionary builds a new map on each call, so removing the version entries here leaves
     * other callers' maps unaffected.
     */
    private MRGSMap getSendDictionary() {
        MRGSMap sendingDict = getDictionary();

        // Version fields are not sent with requests
        sendingDict.remove("applicationVersion");
        sendingDict.remove("applicationBuild");

        return sendingDict;
    }

    /**
     * Reverses saveAppInfo: Base64 text is decoded, decrypted with the same derived key and
     * unarchived; returns null when the result is not an MRGSMap.
     */
    @Nullable
    private MRGSMap loadAppInfo(String serviceAppValue) {
        byte[] x = Base64.decode(serviceAppValue, Base64.DEFAULT);
        byte[] key = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS).getBytes();
        final byte[] decoded = MRGS.decode(x, key);

        Object sessionStats = MRGSArchive.unarchiveObjectWithData(decoded);

        if (sessionStats instanceof MRGSMap) {
            return (MRGSMap) sessionStats;
        }

        return null;
    }

    /**
     * Archives the map, encrypts it, Base64-encodes it and stores it under serviceAppKey,
     * replacing any earlier record.
     */
    private void saveAppInfo(MRGSMap appInfo) {
        final MRGSArchive archive = MRGSArchive.archiveWithObject(appInfo);
        final byte[] data = archive.encodeObject();
        byte[] key = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS).getBytes();
        final byte[] encoded = MRGS.encode(data, key);
        MRGS.setUserDefaults(serviceAppKey, Base64.encodeToString(encoded, Base64.DEFAULT));
    }

    /**
     * Double-checked: the outer test skips the lock when the day is unchanged, and the inner test
     * under the lock makes concurrent callers roll the day only once.
     */
    void dateChange() {
        int systemTime = MRGS.day();

        if (MRGS.getUserDefaults(currentDayKey, 0) != systemTime) {
            synchronized (this) {
                if (MRGS.getUserDefaults(currentDayKey, 0) != systemTime) {
                    float interval = MRGS.timeUnix() - _currentSession;

                    // Example: segment start 1000 and now 4600 add 3600 s to the overall total; a
                    // gap above 86400 s or a negative one, such as after the clock moved back,
                    // adds nothing.
                    if (interval > 24 * 60 * 60 || interval < 0) {
                        interval = 0;
                    }

                    int allSession = (int) (MRGS.getUserDefaults(allSessionKey, 0) + interval);
                    // Restarting the segment here keeps endSession from counting these seconds
                    // into the overall total again, and the daily counter starts from zero for the
                    // new day.
                    _currentSession = MRGS.timeUnix();
                    MRGS.setUserDefaults(todaySessionKey, 0);
                    MRGS.setUserDefaults(allSessionKey, allSession);
                    MRGS.setUserDefaults(currentDayKey, systemTime);
                }
            }
        }
    }

    /**
     * Unlike dateChange, the interval is not clamped. Example: start 1000, end 1600, stored totals
     * 5000 overall and 200 today give session 600, allSession 5600 and todaySession 800.
     */
    void endSession() {
        int timeUnix = MRGS.timeUnix();
        int interval = timeUnix - _currentSession;
        _logoutTime = timeUnix;
        int allSession = (int) (MRGS.getUserDefaults(allSessionKey, 0) + interval);
        int todaySession = (int) (MRGS.getUserDefaults(todaySessionKey, 0) + interval);

        MRGS.setUserDefaults(allSessionKey, allSession);
        MRGS.setUserDefaults(todaySessionKey, todaySession);

        // The request is queued in the transfer buffer rather than sent here; GET carries the
        // action and POST carries the three counters and the application dictionary.
        MRGSMap requestObj1 = new MRGSMap();

        // query GET
        requestObj1.put("GET", new MRGSMap("action", "applicationExit"));

        // POST body
        MRGSMap post = new MRGSMap();
        post.addObject("session", interval);
        post.addObject("allSession", allSession);
        post.addObject("todaySession", todaySession);
        post.addObject("application", getSendDictionary());

        requestObj1.put("POST", post);

        MRGSTransferManager.addToSendingBuffer(requestObj1);
    }

    @Override
    public String getAppId() {
        // Returns an empty string when setAppId was never called or was given null.
        return appId != null ? appId : "";
    }

    @NonNull
    @Override
    public String getAppSecret() {
        return appSecret != null ? appSecret : "";
    }

    /**
     * Returns current application build or null if application of the representing bundle's info
     * cannot be found {@link PackageManager}.
     */
    @Nullable
    @Override
    public String getApplicationBuild() {
        // A found value is cached; a failed lookup leaves the field null, so the next call tries
        // again. The int versionCode is turned into text, e.g. 42 becomes "42".
        if (applicationVersionCode == null) {
            try {
                Context context = MRGService.getAppContext();
                if (context != null) {
                    final PackageManager manager = context.getPackageManager();
                    if (manager != null) {
                        final PackageInfo info =
                                manager.getPackageInfo(context.getPackageName(), 0);
                        applicationVersionCode = info.versionCode + "";
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
                applicationVersionCode = null;
            } catch (Throwable e) {
                // Other errors are only logged, so the method still returns null for this call.
                Log.e("MRGSApplication", "getApplicationBuild " + e.getMessage(), e);
            }
        }
        return applicationVersionCode;
    }

    /**
     * Returns human-readable name of the applications or empty string if the context was not
     * initialised.
     */
    @NonNull
    @Override
    public String getApplicationBundleName() {
        // Only a non-empty label is treated as cached; an empty one leads to a fresh lookup on
        // each call.
        if (MRGSStringUtils.isNotEmpty(applicationLabel)) {
            return applicationLabel;
        }

        final Context context = MRGService.getAppContext();
        if (context == null) {
            MRGSLog.d("Context is null, looks like MRGService wasn't initialised.");
            return "";
        }

        try {
            PackageManager manager = context.getPackageManager();
            if (manager != null) {
                CharSequence cs = manager.getApplicationLabel(manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA));
                applicationLabel = cs.toString();
            }
        } catch (Throwable err) {
            MRGSLog.error("Exception on getApplicationBundleName - " + err.getMessage(), err);
        }

        return applicationLabel != null ? applicationLabel : "";
    }

    /**
     * Returns current application version or null if application of the representing bundle's info
     * cannot be found {@link PackageManager}.
     */
    @Nullable
    @Override
    public String getApplicationVersion() {
        // Caching works as in getApplicationBuild; a null versionName from the package info also
        // leaves the field null and triggers a fresh lookup next time.
        if (applicationVersionName == null) {
            try {
                final Context context = MRGService.getAppContext();
                if (context != null) {
                    final String packageName = context.getPackageName();
                    final PackageManager manager = context.getPackageManager();
                    if (manager != null) {
                        final PackageInfo info = manager.getPackageInfo(packageName, 0);
                        applicationVersionName = info.versionName;
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
                applicationVersionName = null;
            } catch (Throwable err) {
                MRGSLog.error("Exception on getApplicationVersion - " + err.getMessage(), err);
            }
        }
        return applicationVersionName;
    }

    @NonNull
    @Override
    public MRGSMap getDictionary() {
        // Each optional entry is added only when its value is present or non-empty; the same label
        // fills both bundle-name entries, and version and build are served from their caches after
        // the first lookup.
        MRGSMap ret = new MRGSMap();
        if (getPackageName() != null) {
            ret.put(bundleIdentifierKey, getPackageName());
        }
        final String name = getApplicationBundleName();
        if (MRGSStringUtils.isNotEmpty(name)) {
            ret.put("applicationBundleName", name);
            ret.put("applicationBundleDisplayName", name);
        }
        if (getApplicationVersion() != null) {
            ret.put("applicationVersion", getApplicationVersion());
        }

        if (getApplicationBuild() != null) {
            ret.put("applicationBuild", getApplicationBuild());
        }

        String installerSource = getInstallerAppPackage();
        if (MRGSStringUtils.isNotEmpty(installerSource)) {
            ret.put("installerSource", installerSource);
        }

        String legalStatus = MRGS.getAgeGateLegalStatus();
        if (MRGSStringUtils.isNotEmpty(legalStatus)) {
            ret.put("legalStatus", legalStatus);
        }
        if (markedAsUpdated) {
            ret.put("updated", registrationDate);
        }

        return ret;
    }

    @Override
    public long getInstallTime() {
        // The stored register time is in seconds; multiplying by 1000L keeps the product in long,
        // since with an int 1000 any value above 2147483 s would overflow.
        String apps = MRGS.getUserDefaults(serviceAppKey, null);
        try {
            MRGSMap data = loadAppInfo(apps);
            int time = (Integer) data.get(registerTimeKey);
            return time * 1000L;
        } catch (NullPointerException e) {
            return -1;
        }
    }

    @Nullable
    public String getInstallerAppPackage() {
        if (packageInstall != null) {
            return packageInstall;
        }
        final Context context = MRGService.getAppContext();
        if (context == null) {
            MRGSLog.d("MRGSApplication couldn't get installer package name, cause: Context is null.");
            return null;
        }

        // A null installer is cached as an empty string, so getDictionary then omits
        // installerSource.
        final String installerPackageName = ContextExtKt.getInstallerPackageName(context);
        packageInstall = installerPackageName != null ? installerPackageName : "";
        return packageInstall;
    }

    @Override
    public int getLauncherIconId(@NonNull Context context) {
        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();

        // 0 is returned when the package cannot be found; Android never assigns 0 as a resource
        // id.
        int icon = 0;

        try {
            ApplicationInfo appInfo = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            icon = appInfo.icon;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return icon;

    }

    /**
     * Returns the name of a package of this application. The name is obtained from the
     * application context, otherwise null is returned.
     */
    @Nullable
    @Override
    public String getPackageName() {
        // If the app context is null, the call throws, the error is logged and the field stays
        // null, so a later call retries.
        if (packageName == null) {
            try {
                packageName = MRGService.getAppContext().getPackageName();
            } catch (Throwable e) {
                MRGSLog.error("getPackageName", e);
            }
        }
        return packageName;
    }

    /**
     * Returns current session id.
     *
     * @return the session id.
     */
    @NonNull
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Stored overall seconds plus the running segment, unclamped. Example: stored 5000, segment
     * start 1000 and now 1300 give 5300.
     */
    public int getTotalSessionTime() {
        int sessionTime = (int) (MRGS.getUserDefaults(allSessionKey, 0) +
                (MRGS.timeUnix() - _currentSession));

        return sessionTime;
    }

    @Override
    public void markAsUpdated(Date date) {
        this.markedAsUpdated = true;
        // Milliseconds become seconds by integer division, e.g. 1500 ms gives 1; a null date still
        // sets the flag, so "updated" is sent as 0.
        this.registrationDate = date != null ? date.getTime() / 1000 : 0;
    }

    /**
     * Returns true only when no record existed and a new one was written. An existing record only
     * has its login time refreshed, and one that fails to unarchive is left as is; both return
     * false.
     */
    synchronized boolean registerApplication() {
        final int timeStamp = MRGS.timeUnix();
        String serviceAppValue = MRGS.getUserDefaults(serviceAppKey, null);
        if (serviceAppValue != null) {
            MRGSMap appInfo = loadAppInfo(serviceAppValue);
            if (appInfo != null) {
                appInfo.addObject(loginTimeKey, timeStamp);
                saveAppInfo(appInfo);
            }
            return false;
        }

        MRGSMap serviceUserDays = new MRGSMap();
        serviceUserDays.addObject(bundleIdentifierKey, getPackageName());
        serviceUserDays.addObject(registerTimeKey, timeStamp);
        serviceUserDays.addObject(loginTimeKey, timeStamp);

        saveAppInfo(serviceUserDays);
        return true;
    }

    void setAppId(String _appId) {
        appId = _appId;
    }

    void setAppSecret(String _appSecret) {
        appSecret = _appSecret;
    }

    void startSession() {
        CoreDiagnostic coreDiagnostic = SelfDiagnostics.core;
        coreDiagnostic.onApplicationRunCalled();

        // Generate new session id
        _currentSession = MRGS.timeUnix();
        // Example: last logout at 1000 and start at 1250 keep the same id; a start at 1300 or
        // later generates a new one.
        if ((_currentSession - _logoutTime) >= 300) {
            generateNewSessionId();
        }

        int today = MRGS.day();

        // Only resets the daily counter; unlike dateChange, no elapsed time is added to the
        // overall total here.
        if (MRGS.getUserDefaults(currentDayKey, 0) != today) {
            MRGS.setUserDefaults(todaySessionKey, 0);
            MRGS.setUserDefaults(currentDayKey, today);
        }

        coreDiagnostic.onApplicationRunWithDeviceIdCalled();

        final MRGSApplicationImpl impl = this;
        // Computed before the asynchronous collection, so the flag reflects the stored record at
        // the moment startSession runs.
        final boolean isFirstLaunch = getInstallTime() <= 0;
        // The request is built in the callback, so it is queued only after device data arrives;
        // device entries go at the top level of POST and the application dictionary under
        // "application".
        DeviceUtils.collectDeviceInfo((devicePart) -> {
            MRGSMap requestObj = new MRGSMap();

            // query GET
            requestObj.put("GET", new MRGSMap("action", "applicationRun"));

            // POST body
            MRGSMap postBody = new MRGSMap();

            postBody.putAll(devicePart);
            MRGSMap applicationDict = impl.getSendDictionary();
            if (isFirstLaunch) {
                applicationDict.put("isFirstLaunch", 1);
            }
            postBody.addObject("application", applicationDict);

            requestObj.put("POST", postBody);
            SelfDiagnostics.core.onApplicationRunRequestCalled();

            MRGSTransferManager.addToSendingBuffer(requestObj);
        });
    }

    @Override
    public void share(@NonNull Context context, @NonNull MRGSShareOptions shareOptions) {
        // With no consumer, any failure is only logged.
        this.share(context, shareOptions, null);
    }

    @Override
    public void share(
            @NonNull final Context context,
            @NonNull final MRGSShareOptions shareOptions,
            @Nullable final BiConsumer<MRGSShareResult, MRGSError> resultConsumer
    ) {
        MRGSLog.function();
        Preconditions.checkNotNull(context, "Context cannot be null.");
        Preconditions.checkNotNull(shareOptions, "MRGSShareOptions cannot be null.");

        // Each rejection returns NOT_SHARED with its own error code: -1 when a dialog is open, -2
        // for empty options, -3 for a missing FileProvider; the consumer is called on the UI
        // thread.
        if (isShareDialogRunning) {
            MRGSLog.d("MRGSApplication#share failed, cause: Share dialog is running.");
            if (resultConsumer != null) {
                MRGSShareResult result = new ShareResultImpl(MRGSShareResult.Status.NOT_SHARED, null);
                MRGSError error = new MRGSError(-1, "Share dialog is running.");

                MRGSThreadUtil.runOnUiThread(() -> resultConsumer.accept(result, error));
            }
            return;
        }

        if (ShareUtils.isShareConfigEmpty(shareOptions)) {
            MRGSLog.d("MRGSApplication#share failed, cause: MRGSShareOptions doesn't have any data.");
            if (resultConsumer != null) {
                MRGSShareResult result = new ShareResultImpl(MRGSShareResult.Status.NOT_SHARED, null);
                MRGSError error = new MRGSError(-2, "MRGSShareOptions doesn't have any data.");

                MRGSThreadUtil.runOnUiThread(() -> resultConsumer.accept(result, error));
            }
            return;
        }

        // A FileProvider authority is required only when files are attached.
        if (shareOptions.getFiles().size() > 0 && ShareUtils.getFileProviderAuthority(context) == null) {
            MRGSLog.d("MRGSApplication#share failed, cause: Couldn't find FileProvider.");
            if (resultConsumer != null) {
                MRGSShareResult result = new ShareResultImpl(MRGSShareResult.Status.NOT_SHARED, null);
                MRGSError error = new MRGSError(-3, "Couldn't find FileProvider in manifest.");

                MRGSThreadUtil.runOnUiThread(() -> resultConsumer.accept(result, error));
            }
            return;
        }

        // Set before the proxy activity starts; only the result callback below clears it.
        isShareDialogRunning = true;
        // The same callback object is handed both to the broadcast receiver's static listener and
        // to the ResultReceiver; the delivered flag lets only the first report reach the consumer.
        final BiConsumer<MRGSShareResult, MRGSError> callbackProxy = new ShareResultCallback() {
            private boolean delivered = false;

            @Override
            @MainThread
            public void onResult(
                    @NonNull MRGSShareResult result,
                    @Nullable MRGSError error
            ) {
                // Only the first report of this share is handled; a later one is ignored.
                if (delivered) {
                    return;
                }
                delivered = true;
                isShareDialogRunning = false;
                // Clearing the static listener stops later broadcasts from reaching this finished
                // share.
                MRGSShareBroadcastReceiver.shareResultListener = null;

                MRGSLog.d("MRGSApplication#share result: "
                        + "result - " + result + ", error: " + error);

                if (resultConsumer != null) {
                    resultConsumer.accept(result, error);
                }
            }
        };
        MRGSShareBroadcastReceiver.shareResultListener = callbackProxy;
        // Binding the ResultReceiver to the main looper runs onReceiveResult on the main thread;
        // RESULT_OK maps to SHARED and any other code to NOT_SHARED.
        MRGSShareActivityProxy.start(context, shareOptions, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                MRGSShareResult.Status status = resultCode == Activity.RESULT_OK ?
                        MRGSShareResult.Status.SHARED : MRGSShareResult.Status.NOT_SHARED;
                MRGSShareResult result = new ShareResultImpl(status, null);

                callbackProxy.accept(result, null);
            }
        });
    }


}
