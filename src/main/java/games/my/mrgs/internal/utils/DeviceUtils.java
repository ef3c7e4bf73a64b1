/*
 * Gathers device details and advertising identifiers into maps for reporting, and answers
 * availability checks for Google, Huawei and Amazon services. collectDeviceInfo first obtains the
 * OpenUDID asynchronously. Then, on a background thread, it fills a map with hardware, locale,
 * screen and time fields and merges collectAdvertisingIds, which checks GMS and HMS presence
 * before querying each identifier client. Service presence and the user agent are cached in static
 * fields that are filled under the class lock. Most lookups catch failures and fall back to null,
 * false, zero or an empty string rather than propagating them.
 */
package games.my.mrgs.internal.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.HuaweiApiAvailability;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.DeviceImpl;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.identifier.AdvertisingIdClientWrapper;
import games.my.mrgs.internal.identifier.IdClient;
import games.my.mrgs.internal.identifier.OpenUDID;
import games.my.mrgs.internal.identifier.VendorIdClientWrapper;
import games.my.mrgs.internal.identifier.advertising.AmazonAdvertisingIdClient;
import games.my.mrgs.internal.identifier.advertising.GoogleAdvertisingIdClient;
import games.my.mrgs.internal.identifier.advertising.HuaweiAdvertisingIdClient;
import games.my.mrgs.internal.identifier.vendor.GoogleVendorIdClient;
import games.my.mrgs.internal.identifier.vendor.HuaweiVendorIdClient;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Consumer;
import games.my.mrgs.utils.optional.Optional;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class DeviceUtils {

    /**
     * When true, getAndroidId returns null, which also makes hasAndroidId false. This class only
     * reads the flag and never writes it.
     */
    public static boolean isAnonymizationEnabled = false;

    /**
     * Holds the cached user agent. It stays empty until a lookup yields a non-null value.
     * userAgentAttempts counts lookups, so at most 3 are made even if each one yields null.
     */
    private static Optional<String> userAgent = Optional.empty();
    private static int userAgentAttempts = 0;
    private static final int USER_AGENT_MAX_ATTEMPTS = 3;

    /**
     * Tri-state cache: null means not yet checked, then true or false from the first check. It is
     * volatile so the unsynchronized first read in hasGoogleServices sees a fully published value.
     */
    private static volatile Boolean hasGoogleServices = null;

    private DeviceUtils() {
    }

    /**
     * Each identifier key is added only when its service flag is true, its client reports
     * availability and getInfo returns non-null; deviceHasGms and deviceHasHms are always present.
     * For example, on a device with GMS, no HMS and no Amazon client, the map holds
     * deviceHasGms=true, gaid, gaidLatStatus, possibly appSetId, and deviceHasHms=false.
     */
    @NonNull
    @WorkerThread
    public static Map<String, Object> collectAdvertisingIds() {
        Map<String, Object> result = new HashMap<>();

        boolean hasGms = hasGoogleServices();
        result.put("deviceHasGms", hasGms);
        if (hasGms) {
            if (DeviceUtils.isGaidAvailable()) {
                IdClient.Info info = DeviceUtils.getGaidInfo();
                if (info != null) {
                    result.put("gaid", info.getId());
                    result.put("gaidLatStatus", info.isLimitAdTrackingEnabled());
                }
            }

            if (DeviceUtils.isAsidAvailable()) {
                IdClient.Info info = DeviceUtils.getAsidInfo();
                if (info != null) {
                    result.put("appSetId", info.getId());
                }
            }
        }

        boolean hasHuawei = hasHuaweiServices();
        result.put("deviceHasHms", hasHuawei);
        if (hasHuawei) {
            if (isOaidAvailable()) {
                IdClient.Info info = getOaidInfo();
                if (info != null) {
                    result.put("oaid", info.getId());
                    result.put("oaidLatStatus", info.isLimitAdTrackingEnabled());
                }
            }

            if (isOdidAvailable()) {
                IdClient.Info info = getOdidInfo();
                if (info != null) {
                    result.put("odid", info.getId());
                }
            }
        }

        // The Amazon identifier is tried regardless of the GMS and HMS results.
        if (isAfidAvailable()) {
            IdClient.Info info = getAfidInfo();
            if (info != null) {
                result.put("amazonAdvertisingId", info.getId());
                result.put("amazonLatStatus", info.isLimitAdTrackingEnabled());
            }
        }

        return result;
    }

    /**
     * The callback runs on the background thread, not the caller's, and only after getOpenUDID
     * delivers its value. If that callback never fires, neither does this one.
     */
    public static void collectDeviceInfo(@NonNull Consumer<Map<String, Object>> callback) {
        Preconditions.checkNotNull(callback, "Callback cannot be null");

        MRGSDevice device = MRGSDevice.getInstance();
        device.getOpenUDID(openUdid ->
                MRGSThreadUtil.invokeInBackground(() -> {
                    Map<String, Object> result = new HashMap<>();
                    result.put("openUDID", openUdid);
                    // screenScale is always the fixed value 1; the measured density goes under
                    // scaleDensity.
                    result.put("screenScale", 1);
                    result.put("udid", getDeviceIdOrUUID());
                    result.put("language", device.getLanguage());
                    result.put("country", device.getCountry());
                    result.put("systemVersion", device.getSystemVersion());
                    result.put("name", device.getName());
                    result.put("model", device.getModel());
                    // localizedModel repeats the same model value.
                    result.put("localizedModel", device.getModel());
                    result.put("systemName", device.getSystemName());
                    result.put("memoryMax", device.getHwMemoryMax());
                    result.put("memoryUse", device.getHwMemoryUse());
                    result.put("screenWidth", device.getScreenWidth());
                    result.put("screenHeight", device.getScreenHeight());
                    result.put("applicationWidth", device.getApplicationWidth());
                    result.put("applicationHeight", device.getApplicationHeight());
                    result.put("scaleDensity", device.getScreenScaleDensity());
                    result.put("screenDpiX", device.getScreenDpiX());
                    result.put("screenDpiY", device.getScreenDpiY());
                    result.put("timeZone", device.getTimeZone());
                    result.put("platform", device.getPlatform());
                    result.put("reachability", device.getReachability());
                    result.put("carrier", device.getCarrier());
                    // Rooted status is sent as the string "1" or "0". testDevice below is the
                    // integer 1 and is left out entirely otherwise.
                    result.put("jailbreak", device.isRooted() ? "1" : "0");

                    if (DeviceUtils.hasAdvertisingId()) {
                        result.put("advertisingIdentifier", DeviceUtils.getAdvertisingId());
                    }
                    if (DeviceUtils.hasVendorId()) {
                        result.put("identifierForVendor", DeviceUtils.getVendorId());
                    }
                    if (DeviceUtils.isTestDevice()) {
                        result.put("testDevice", 1);
                    }

                    // currentTime and eventTime share one reading, so they are always equal.
                    long currentTime = MRGS.timeUnix();
                    result.put("currentTime", currentTime);
                    result.put("eventTime", currentTime);
                    result.put("eventBootTime", DeviceUtils.getBootTime());

                    long serverTime = MRGService.getInstance().getServerTime();
                    // Server time is included only when positive, so a zero or negative value
                    // leaves the key out.
                    if (serverTime > 0) {
                        result.put("eventServerTime", serverTime);
                    }

                    // Advertising ids are merged last, from this background thread, which suits
                    // collectAdvertisingIds' worker-thread annotation.
                    result.putAll(DeviceUtils.collectAdvertisingIds());
                    callback.accept(result);
                }));
    }

    /**
     * Both null and any value listed in IdClient.INVALID_IDS count as absent, the same test that
     * hasAdvertisingId applies.
     */
    @Nullable
    public static String getAdvertisingId() {
        String id = AdvertisingIdClientWrapper.getClient().getId();
        return (id == null || IdClient.INVALID_IDS.contains(id)) ? null : id;
    }

    /**
     * Any throwable from the context lookup or the Amazon client is logged and becomes null, which
     * collectAdvertisingIds skips.
     */
    @Nullable
    @WorkerThread
    public static IdClient.Info getAfidInfo() {
        try {
            Context context = MRGService.getAppContext();
            return AmazonAdvertisingIdClient.INSTANCE.getInfo(context);
        } catch (Throwable throwable) {
            MRGSLog.error("getAfidInfo", throwable);
        }

        return null;
    }

    /**
     * Returns null when anonymization is on or when the device lookup throws.
     */
    @Nullable
    public static String getAndroidId() {
        try {
            if (isAnonymizationEnabled)
                return null;

            return MRGSDevice.getInstance().getAndroidId();
        } catch (Exception ignore) {
            // ignore
        }
        return null;
    }

    /**
     * Expects the service instance to be MRGServiceImpl. A failed cast or any other exception
     * yields null, which hasAppsFlyerId treats as absent.
     */
    @Nullable
    public static String getAppsFlyerId() {
        try {
            MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
            return service.getAppsFlyerId();
        } catch (Exception ignore) {
            // ignore
        }

        return null;
    }

    /**
     * Like the other getInfo wrappers, it logs any throwable and returns null.
     */
    @WorkerThread
    public static IdClient.Info getAsidInfo() {
        try {
            Context context = MRGService.getAppContext();
            IdClient client = GoogleVendorIdClient.getClient();
            return client.getInfo(context);
        } catch (Throwable throwable) {
            MRGSLog.error("getAsidInfo", throwable);
        }

        return null;
    }

    /**
     * Wall-clock time minus time since boot gives the boot moment in epoch milliseconds. For
     * example, 1,000,000 now with 400,000 elapsed gives 600,000. The result moves if the wall
     * clock is changed.
     */
    public static long getBootTime() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * Only the getOpenUDID request is moved to a background thread. The consumer runs on whatever
     * thread getOpenUDID delivers its result on.
     */
    public static void getDeviceIdAsync(@NonNull Consumer<String> runnable) {
        MRGSThreadUtil.invokeInBackground(() -> {
            MRGSDevice device = MRGSDevice.getInstance();
            device.getOpenUDID(runnable::accept);
        });
    }

    /**
     * Returns the cached device id at once when it is non-empty. Otherwise it requests the
     * OpenUDID through a task on the serial executor and blocks for up to 15 seconds. On timeout,
     * interruption or failure, the task is cancelled and the cached id is read again, which may
     * still be null or empty.
     */
    @Nullable
    @WorkerThread
    public static String getDeviceIdBlocking() {
        DeviceImpl device = (DeviceImpl) MRGSDevice.getInstance();
        String cachedDeviceId = device.getDeviceId();
        if (MRGSStringUtils.isNotEmpty(cachedDeviceId))
            return cachedDeviceId;

        // Turns the asynchronous getOpenUDID callback into a blocking result by polling a flag.
        // The volatile fields make the callback thread's writes visible to the polling thread.
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            private volatile boolean isDone = false;
            private volatile boolean isRunning = false;
            private volatile String result;

            private void onDeviceId(@Nullable String id) {
                result = id;
                isDone = true;
            }

            @Override
            public String call() throws Exception {
                if (!isRunning) {
                    isRunning = true;
                    MRGSDevice device = MRGSDevice.getInstance();
                    device.getOpenUDID(id -> onDeviceId(id));
                }

                // Polls every 100 ms until the callback sets isDone. When the outer get() times
                // out, the task is cancelled and the interrupted sleep ends this loop.
                while (!isDone) {
                    Thread.sleep(100);
                }

                return result;
            }
        });

        try {
            // Because the executor is serial, this task waits behind anything already queued
            // there, and that wait counts against the 15-second limit.
            ThreadUtils.getSerialExecutor().execute(task);
            return task.get(15, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException exception) {
            MRGSLog.vp("DeviceUtils#getDeviceIdBlocking exception: " + exception);
            task.cancel(true);
            // Re-reads the cached id instead of returning null outright.
            return device.getDeviceId();
        }
    }

    /**
     * On any throwable it logs a warning and returns an empty string, so the udid entry in
     * collectDeviceInfo becomes empty.
     */
    @NonNull
    private static String getDeviceIdOrUUID() {
        try {
            Context context = MRGService.getAppContext();
            return OpenUDID.getInstance().generateDeviceIdDefault(context);
        } catch (Throwable throwable) {
            MRGSLog.warning("Couldn't generate DeviceIdOrUUID");
        }

        return "";
    }

    /**
     * Reads a stored user default whose fallback is null, so null means either nothing was stored
     * or the read failed.
     */
    @SuppressWarnings("JavadocReference")
    @Nullable
    public static String getGPStoreCountryCode() {
        try {
            return MRGS.getUserDefaults("billing.google.country_code", null);
        } catch (Exception e) {
            MRGSLog.error("MRGSDevice couldn't get google play store country code, cause: ", e);
        }
        return null;
    }

    @Nullable
    @WorkerThread
    public static IdClient.Info getGaidInfo() {
        try {
            Context context = MRGService.getAppContext();
            IdClient client = GoogleAdvertisingIdClient.getClient();
            return client.getInfo(context);
        } catch (Throwable throwable) {
            MRGSLog.error("getGaidInfo failed", throwable);
            return null;
        }
    }

    @WorkerThread
    public static IdClient.Info getOaidInfo() {
        try {
            Context context = MRGService.getAppContext();
            IdClient client = HuaweiAdvertisingIdClient.getClient();
            return client.getInfo(context);
        } catch (Throwable throwable) {
            MRGSLog.error("getOaidInfo", throwable);
        }

        return null;
    }

    @WorkerThread
    public static IdClient.Info getOdidInfo() {
        try {
            Context context = MRGService.getAppContext();
            IdClient client = HuaweiVendorIdClient.getClient();
            return client.getInfo(context);
        } catch (Throwable throwable) {
            MRGSLog.error("etOdidInfo", throwable);
        }

        return null;
    }

    /**
     * Returns 0, which is no real SDK level, when the package info cannot be found; other
     * exceptions propagate.
     */
    public static int getTargetVersion(@NonNull Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            return info.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException exception) {
            MRGSLog.vp("DeviceUtils#getTargetVerion exception: " + exception);
        }

        return 0;
    }

    /**
     * The outer check skips locking once a value exists or attempts are used up; the inner check
     * repeats it under the class lock so concurrent callers don't both spend an attempt. Each
     * attempt asks WebSettings for the default agent and falls back to the http.agent system
     * property if that throws. A null from either leaves the cache empty and still uses up an
     * attempt. After 3 empty attempts, or with a null context, the empty Optional comes back
     * without a lookup.
     */
    @NonNull
    public static Optional<String> getUserAgent(final Context context) {
        if (!userAgent.isPresent() && userAgentAttempts < USER_AGENT_MAX_ATTEMPTS && context != null) {
            synchronized (DeviceUtils.class) {
                if (!userAgent.isPresent() && userAgentAttempts < USER_AGENT_MAX_ATTEMPTS) {
                    userAgentAttempts++;
                    try {
                        userAgent = Optional.ofNullable(WebSettings.getDefaultUserAgent(context));
                    } catch (Throwable exception) {
                        MRGSLog.vp("DeviceUtils#getUserAgent exception: " + exception);
                        userAgent = Optional.ofNullable(System.getProperty("http.agent"));
                    }
                }
            }
        }
        return userAgent;
    }

    /**
     * The consumer receives an empty string whenever the background step yields no value.
     */
    public static void getUserAgentAsync(@NonNull Context context, @NonNull Consumer<String> consumer) {
        MRGSThreadUtil.invokeInBackground(() -> DeviceUtils.getUserAgent(context).get(), optional -> consumer.accept(optional.orElse("")));
    }

    @Nullable
    public static String getVendorId() {
        String id = VendorIdClientWrapper.getClient().getId();
        return id == null || IdClient.INVALID_IDS.contains(id) ? null : id;
    }

    public static boolean hasAdvertisingId() {
        String id = AdvertisingIdClientWrapper.getClient().getId();
        return id != null && !IdClient.INVALID_IDS.contains(id);
    }

    /**
     * Empty strings count as absent, as well as null.
     */
    public static boolean hasAndroidId() {
        String androidId = getAndroidId();
        return MRGSStringUtils.isNotEmpty(androidId);
    }

    public static boolean hasAppsFlyerId() {
        return MRGSStringUtils.isNotEmpty(getAppsFlyerId());
    }

    /**
     * Checks Play services once and caches the outcome. Only ConnectionResult.SUCCESS counts, so
     * an installed but outdated or disabled version reports false. A throwable is also cached as
     * false and is never retried. The local copy avoids a second volatile read on the fast path.
     */
    public static boolean hasGoogleServices() {
        // DCL
        Boolean hasGms = hasGoogleServices;
        if (hasGms == null) {
            synchronized (DeviceUtils.class) {
                hasGms = hasGoogleServices;

                if (hasGms == null) {
                    try {
                        Context context = MRGService.getAppContext();
                        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                        int result = googleApiAvailability.isGooglePlayServicesAvailable(context);
                        hasGms = result == ConnectionResult.SUCCESS;
                        hasGoogleServices = hasGms;
                    } catch (Throwable e) {
                        hasGms = false;
                        hasGoogleServices = hasGms;
                        MRGSLog.warning("Couldn't check Google services on this device, cause: " + e);
                    }
                }
            }
        }

        return hasGms;
    }

    /**
     * Uses the same class lock as the GMS and user-agent caches, so the first checks of all three
     * serialize against each other.
     */
    private static volatile Boolean hasHuaweiServices = null;

    /**
     * Same once-only cached check as hasGoogleServices, against the HMS availability API, where
     * only result code 0 counts as available; failures are cached as false.
     */
    public static boolean hasHuaweiServices() {
        // DCL
        Boolean hasHms = hasHuaweiServices;
        if (hasHms == null) {
            synchronized (DeviceUtils.class) {
                hasHms = hasHuaweiServices;

                if (hasHms == null) {
                    try {
                        Context context = MRGService.getAppContext();
                        HuaweiApiAvailability hmsApi = HuaweiApiAvailability.getInstance();
                        int hmsCheckResult = hmsApi.isHuaweiMobileServicesAvailable(context);
                        hasHms = hmsCheckResult == 0;
                        hasHuaweiServices = hasHms;
                    } catch (Throwable e) {
                        hasHms = false;
                        hasHuaweiServices = hasHms;
                        MRGSLog.warning("Couldn't check Huawei services on this device, cause: " + e);
                    }
                }
            }
        }

        return hasHms;
    }

    public static boolean hasVendorId() {
        String id = VendorIdClientWrapper.getClient().getId();
        return id != null && !IdClient.INVALID_IDS.contains(id);
    }

    /**
     * Any throwable is logged and yields false, so collectAdvertisingIds then skips getAfidInfo.
     */
    public static boolean isAfidAvailable() {
        try {
            Context context = MRGService.getAppContext();
            return AmazonAdvertisingIdClient.INSTANCE.isAvailable(context);
        } catch (Throwable throwable) {
            MRGSLog.error("isAfidAvailable failed", throwable);
        }

        return false;
    }

    public static boolean isAsidAvailable() {
        try {
            Context context = MRGService.getAppContext();
            IdClient client = GoogleVendorIdClient.getClient();
            return client.isAvailable(context);
        } catch (Throwable throwable) {
            MRGSLog.error("isAsidAvailable", throwable);
        }

        return false;
    }

    public static boolean isGaidAvailable() {
        try {
            Context context = MRGService.getAppContext();
            IdClient client = GoogleAdvertisingIdClient.getClient();
            return client.isAvailable(context);
        } catch (Throwable throwable) {
            MRGSLog.error("isGaidAvailable", throwable);
        }

        return false;
    }

    /**
     * Any reachability value other than 0 counts as connected; an exception counts as not
     * connected.
     */
    public static boolean isNetworkAvailable() {
        try {
            MRGSDevice device = MRGSDevice.getInstance();
            return device.getReachability() != 0;
        } catch (Exception ignore) {
            // ignore
        }
        return false;
    }

    public static boolean isOaidAvailable() {
        try {
            Context context = MRGService.getAppContext();
            IdClient client = HuaweiAdvertisingIdClient.getClient();
            return client.isAvailable(context);
        } catch (Throwable throwable) {
            MRGSLog.error("isOaidAvailable", throwable);
        }

        return false;
    }

    public static boolean isOdidAvailable() {
        try {
            Context context = MRGService.getAppContext();
            IdClient client = HuaweiVendorIdClient.getClient();
            return client.isAvailable(context);
        } catch (Throwable throwable) {
            MRGSLog.error("isOdidAvailable(", throwable);
        }

        return false;
    }

    /**
     * Landscape and undefined orientations both return false.
     */
    public static boolean isPortraitOrientation(@NonNull Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Exceptions from the service lookup are swallowed and reported as false, which keeps
     * testDevice out of collectDeviceInfo's map.
     */
    public static boolean isTestDevice() {
        try {
            MRGService serviceInstance = MRGService.getInstance();
            return serviceInstance.isTestDevice();
        } catch (Exception ignore) {
            // ignore
        }
        return false;
    }

}
