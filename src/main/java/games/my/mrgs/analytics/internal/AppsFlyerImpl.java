/*
 * Connects the library's analytics layer to the AppsFlyer SDK. init configures the SDK from
 * MRGSAppsFlyerParams but does not start it. The start happens once, through start(), a consent
 * callback or the TCF wait timer, and any cached consent and a postponed customer-id session are
 * applied at that point. Events are enriched with MRGS device and user ids before they reach the
 * SDK, and they are queued while the SDK waits for a customer user id. Conversion and attribution
 * callbacks are cached as JSON strings and replayed to a listener registered later. Cumulative
 * session-time milestones are reported once each, using values kept in user defaults.
 */
package games.my.mrgs.analytics.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.analytics.MRGSAppsFlyer;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.internal.MRGSApplicationImpl;
import games.my.mrgs.internal.bus.data.ConsentStatus;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.tracker.Tracker;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSSharedPreferences;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Consumer;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as the public MRGSAppsFlyer facade and also as the deep-link listener it subscribes for
 * itself when unified deep linking is enabled.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class AppsFlyerImpl extends MRGSAppsFlyer implements DeepLinkListener {

    private static final String APPSFLYER_HOST = "appsflyersdk.com";
    /**
     * Milestone events sent by trackTotalSession, each once, when the cumulative session time
     * first crosses 10, 30, 60, 90 or 180 minutes.
     */
    private static final String EVENT_SESSIONS_TOTAL_TIME_10_MIN = "mrgs_cumulative_session_time_10min";
    private static final String EVENT_SESSIONS_TOTAL_TIME_30_MIN = "mrgs_cumulative_session_time_30min";
    private static final String EVENT_SESSIONS_TOTAL_TIME_60_MIN = "mrgs_cumulative_session_time_60min";
    private static final String EVENT_SESSIONS_TOTAL_TIME_90_MIN = "mrgs_cumulative_session_time_90min";
    private static final String EVENT_SESSIONS_TOTAL_TIME_180_MIN = "mrgs_cumulative_session_time_180min";
    /**
     * Flag in PREFS_FILE_NAME, read with a default of false; checkSendSessionTimeEnabled is the
     * only place in this class that sets it to true.
     */
    private static final String ENABLE_SEND_SESSION_TIME_KEY = "allow_send_session_time_to_user";
    private static final String PREFS_FILE_NAME = "mrgservice.comon.analytics_shared_preferences";
    /**
     * Total session time in seconds as of the last trackTotalSession run; milestones below this
     * value count as already sent.
     */
    private static final String LAST_REPORTED_TOTAL_SESSION_TIME_KEY = "mrgs.analytics.last_reported_total_session_time";
    private static final String allSessionKey = "allSessionKey";
    private static final String EVENT_DMA = "mrgs_dma_start";
    /**
     * Thresholds in seconds: 600, 1800, 3600, 5400 and 10800.
     */
    private static final long TEN_MINUTES = TimeUnit.MINUTES.toSeconds(10);
    private static final long THIRTY_MINUTES = TimeUnit.MINUTES.toSeconds(30);
    private static final long ONE_HOURS = TimeUnit.HOURS.toSeconds(1);
    private static final long NINETY_MINUTES = TimeUnit.MINUTES.toSeconds(90);
    private static final long THREE_HOURS = TimeUnit.HOURS.toSeconds(3);

    @Nullable
    private Context context = null;
    @Nullable
    private MRGSAppsFlyerParams appsFlyerParams;
    /**
     * Read only inside init, so setCollectOaid has an effect only if it is called before init.
     */
    private boolean needCollectOaid = false;
    /**
     * Deep-link result that arrived before an outside listener was set; setDeepLinkListener
     * delivers it and then clears it.
     */
    @Nullable
    private DeepLinkResult ownDeepLinkResult;
    /**
     * Latest conversion and attribution results, or their error messages, kept so that a listener
     * set later still receives them.
     */
    private Optional<String> conversionData = Optional.empty();
    private Optional<String> appOpenAttribution = Optional.empty();
    private Optional<String> conversionDataError = Optional.empty();
    private Optional<String> appOpenAttributionError = Optional.empty();
    private Optional<MRGSAppsFlyerConversionListener> conversionListener = Optional.empty();

    /**
     * Non-null while AppsFlyer waits for a TCF consent. start() does nothing during this time, and
     * a consent arriving starts the SDK only while this is set.
     */
    @Nullable
    private volatile Runnable runningTCFTimer = null;
    /**
     * Customer-id session action from setCustomerUserId that arrived before the SDK started;
     * startAppsflyer runs it once and clears it.
     */
    @Nullable
    private volatile Consumer<Context> pendingLogSession = null;
    /**
     * Set when the TCF timer fires, so the DMA event carries the startedByTimer and waitForTCF
     * values.
     */
    private volatile boolean startedByTimerEnd = false;
    /**
     * True from init enabling waitForCustomerUserId until the customer-id action runs; meanwhile
     * sendEvent stores events in missedEvents.
     */
    private volatile boolean isStillWaitForCustomerUserId = false;
    /**
     * Set when a consent arrives and none was cached before, so the DMA event is sent after the
     * SDK starts.
     */
    private volatile boolean needToSendTCFAnalyticsAfterStart = false;

    private final AppsFlyerKt kotlinHelper;
    /**
     * Bound to the main looper; only the TCF timer is posted on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Persists the TCF type and any manual consent across launches; hasTctCache reports whether a
     * consent was stored earlier.
     */
    private final Storage storage;
    /**
     * Flipped by compareAndSet in startAppsflyer, so the SDK start runs at most once per instance.
     */
    private final AtomicBoolean isAppsflyerStarted = new AtomicBoolean(false);
    /**
     * Synchronized because callers of sendEvent add to it while resendMissedEvents drains it on a
     * background thread.
     */
    private final List<Pair<String, Map<String, Object>>> missedEvents =
            Collections.synchronizedList(new ArrayList<Pair<String, Map<String, Object>>>());

    /**
     * Uses the application context for Storage; the constructor below injects Storage for tests.
     */
    AppsFlyerImpl() {
        this.kotlinHelper = new AppsFlyerKt();
        storage = new Storage(MRGService.getAppContext());
    }

    @VisibleForTesting
    AppsFlyerImpl(@NonNull Storage storage) {
        this.kotlinHelper = new AppsFlyerKt();
        this.storage = storage;
    }

    @Override
    @NonNull
    public String getAppsFlyerId() {
        // Returns an empty string rather than null, both when init has not run and when the SDK
        // has no UID yet.
        if (!isEnable()) {
            MRGSLog.d("MRGSAppsFlyer cannot get AppsFlyerID cause: MRGSAppsFlyer is disabled by config");
            return "";
        }
        final String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        if (uid != null) {
            return uid;
        }
        return "";
    }

    @Override
    @NonNull
    public String getCustomerUserId() {
        String uid = null;
        if (isEnable()) {
            // Reads the customer user id from the SDK properties; gives an empty string when
            // disabled or when no id is set.
            uid = AppsFlyerProperties.getInstance().getString("AppUserId");
        } else {
            MRGSLog.d("MRGSAppsFlyer cannot getCustomerUserId: MRGSAppsFlyer is disabled by config");
        }
        if (uid != null) {
            return uid;
        }
        return "";
    }

    /**
     * Must run before any other call does real work, because isEnable depends on appsFlyerParams
     * set here. It configures the SDK but leaves the start to start(), the consent callbacks or
     * the TCF timer.
     */
    void init(@NonNull Context context, @NonNull MRGSAppsFlyerParams params, final boolean anonymize) {
        this.context = context;
        appsFlyerParams = params;
        debug("init");
        AppsFlyerLib.getInstance().setHost("", APPSFLYER_HOST);
        final String key = params.getDevKey();
        checkSendSessionTimeEnabled();

        AppsFlyerLib.getInstance().anonymizeUser(anonymize);
        // Registers conversionListenerProxy, which caches each conversion result for listeners
        // registered later.
        AppsFlyerLib.getInstance().init(key, conversionListenerProxy, context.getApplicationContext());
        MRGSIntegrationCheck.getDiagnosticInfo(AnalyticsDiagnostic.class).initialized();
        if (params.isDebuggable()) {
            AppsFlyerLib.getInstance().setDebugLog(true);
            AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.DEBUG);
        }
        AppsFlyerLib.getInstance().setCollectOaid(needCollectOaid);

        final String appInviteOneLink = params.getAppInviteOneLink();
        if (MRGSStringUtils.isNotEmpty(appInviteOneLink)) {
            MRGSLog.d("MRGSAppsFlyer setAppInviteOneLink: " + appInviteOneLink);
            AppsFlyerLib.getInstance().setAppInviteOneLink(appInviteOneLink);
        }
        // Picks the customer user id. With device-id mode on, the OpenUDID is used. Otherwise the
        // current MRGS user is used if known, or, when waiting is enabled, the SDK is told to hold
        // its session until setCustomerUserId supplies an id.
        if (MRGSAppsFlyer.isMRGSUserIdEnabled) {
            if (!params.shouldUseDeviceIdAsUserId()) {
                final String userId = MRGSUsers.getInstance().getCurrentUserId();
                if (userId != null) {
                    AppsFlyerLib.getInstance().setCustomerUserId(userId);
                } else {
                    if (params.getWaitForCustomerUserIdEnabled()) {
                        MRGSLog.d("MRGSAppsFlyer wait customer user Id enabled");
                        isStillWaitForCustomerUserId = true;
                        AppsFlyerLib.getInstance().waitForCustomerUserId(true);
                    }
                }
            } else {
                // The device id arrives through a callback, so it may be set after init has
                // returned.
                MRGSDevice.getInstance().getOpenUDID(deviceId -> {
                    AppsFlyerLib.getInstance().setCustomerUserId(deviceId);
                    MRGSLog.d("MRGSAppsFlyer.init setCustomerUserId: " + deviceId);
                });
            }
        }
        if (params.isUnifiedDeepLinkingEnabled()) {
            setDeepLinkListener(this);
        }

        // The timer runs only when a wait is configured and no consent is cached. With a cache,
        // start() proceeds at once and startAppsflyer applies the cached consent.
        if (params.getWaitForTCF() > 0 && !storage.hasTctCache()) {
            startTCFTimer(params.getWaitForTCF());
        }

        // The helper reports consent-management status changes, which onConsentCollectionChanged
        // maps to automatic or manual consent.
        kotlinHelper.setOnConsentCollectionChangedListener(consentStatus -> onConsentCollectionChanged(consentStatus));
        kotlinHelper.initialize(context, params);
    }

    @VisibleForTesting
    boolean isEnable() {
        // appsFlyerParams is assigned only in init, so every public entry point stays inert until
        // then.
        return appsFlyerParams != null;
    }

    boolean isForwardMetricsEnabled() {
        return appsFlyerParams != null && appsFlyerParams.isForwardMetricsEnabled();
    }

    boolean isForwardPaymentsEnabled() {
        return appsFlyerParams != null && appsFlyerParams.isForwardPaymentsEnabled();
    }

    @Override
    public void onCMPConsentCollectionFinished() {
        MRGSLog.d(TAG + " Setting automatic TCF");
        // Only the first consent ever recorded triggers the DMA analytics event; later consents
        // just overwrite the stored type.
        if (!storage.hasTctCache()) {
            needToSendTCFAnalyticsAfterStart = true;
        }
        // Stored even before init, so startAppsflyer can apply it from the cache later.
        storage.write(TCFType.AUTOMATIC);

        if (!isEnable()) {
            MRGSLog.d(TAG + " MRGSAnalytics wasn't initialized yet.");
            return;
        }

        // When no timer is running, the SDK either started already or will start through start(),
        // so nothing is started here.
        if (runningTCFTimer != null) {
            MRGSLog.d(TAG + " Start AppsFlyer from automatic TCF");
            stopTCFTimer();
            startAppsflyer(context);
        }
    }

    @Override
    public void onDeepLinking(@NonNull DeepLinkResult deepLinkResult) {
        // Kept only until setDeepLinkListener passes it on; a later result replaces an earlier
        // undelivered one.
        this.ownDeepLinkResult = deepLinkResult;
        MRGSLog.vp("DeepLink set own result");
    }

    @Override
    public void sendEvent(@NonNull final String eventName, final Map map) {
        if (!isEnable()) {
            debug("sendEvent skipped, cause: AF isn't initialized yet - " + eventName + " = " + map);
            return;
        }
        if (isStillWaitForCustomerUserId) {
            // Events are cached until the customer user id is set and then resent.
            MRGSLog.d(TAG + "#sendEvent postponed, cause waitForCustomerUserId mode is active.");
            MRGSLog.d(TAG + "#sendEvent cache event - " + eventName + " = " + map);
            //noinspection unchecked
            missedEvents.add(new Pair<>(eventName, (Map<String, Object>) map));
            return;
        }
        debug("sendEvent " + eventName + " = " + map);
        // The event is logged asynchronously, after the device id has been resolved.
        sendEnrichedEvent(eventName, map);
    }

    /**
     * priceMicros is passed unchanged as af_revenue. The call goes through sendEvent, so it is
     * queued while the SDK waits for a customer user id.
     */
    void sendPurchase(@NonNull String productId,
                      @NonNull String transactionId,
                      @NonNull String currency,
                      int amount,
                      double priceMicros) {
        if (!isEnable()) {
            return;
        }

        debug("sendPurchase: " + priceMicros + " " + currency);
        Map<String, Object> parameters = new TreeMap<>();
        parameters.put("af_content_id", productId);
        parameters.put("af_order_id", transactionId);
        parameters.put("af_currency", currency);
        parameters.put("af_quantity", amount);
        parameters.put("af_revenue", priceMicros);

        // Sets the SDK currency before the purchase event is logged.
        AppsFlyerLib.getInstance().setCurrencyCode(currency);
        sendEvent("af_purchase", parameters);
    }

    void setCollectOaid(boolean enable) {
        needCollectOaid = enable;
    }

    @Override
    public void setConsentData(@NonNull AppsFlyerConsent consentData) {
        Preconditions.checkNotNull(consentData, "AppsFlyerConsent cannot be null.");

        MRGSLog.d(TAG + " consent was set: " + consentData);
        // Same rule as the automatic path: the DMA event is sent only if no consent was cached
        // before.
        if (!storage.hasTctCache()) {
            needToSendTCFAnalyticsAfterStart = true;
        }
        storage.write(TCFType.MANUAL, consentData);

        if (!isEnable()) {
            MRGSLog.d(TAG + " MRGSAnalytics wasn't initialized yet.");
            return;
        }

        // The consent path starts the SDK only while the timer is pending. This is also how the
        // timer runnable itself starts the SDK.
        if (runningTCFTimer != null) {
            MRGSLog.d(TAG + "Start apps flyer from set consent");
            stopTCFTimer();
            startAppsflyer(context);
        }
    }

    @Override
    public void setConversionListener(@NonNull MRGSAppsFlyerConversionListener conversionListener) {
        this.conversionListener = Optional.of(conversionListener);
        // Replays any results cached before this listener existed.
        sendConvertionDataIfNeeded(conversionListener);
    }

    public void setCustomerUserId(@NonNull final String userId) {
        MRGSLog.function();
        // Nothing is sent when MRGS user ids are off, init() has not run yet, or the device id is
        // used as the customer user id.
        if (!isMRGSUserIdEnabled || appsFlyerParams == null || appsFlyerParams.shouldUseDeviceIdAsUserId()) {
            return;
        }

        // Outside wait mode the id is simply handed to the SDK.
        if (!isStillWaitForCustomerUserId) {
            MRGSLog.d(TAG + "#setCustomerUserId: " + userId);
            AppsFlyerLib.getInstance().setCustomerUserId(userId);
            return;
        }
        // In wait mode the id is set together with logging the session, which ends the wait and
        // flushes queued events. The action needs a started SDK, so before start it is parked, and
        // a second call before start replaces the first.
        final Consumer<Context> action = new Consumer<Context>() {
            @Override
            public void accept(Context context) {
                // Cleared first so that the resent events pass through sendEvent to the SDK
                // instead of being queued again.
                isStillWaitForCustomerUserId = false;
                MRGSLog.d(TAG + "#setCustomerIdAndLogSession: " + userId);
                AppsFlyerLib.getInstance().setCustomerIdAndLogSession(userId, context);
                resendMissedEvents();
            }
        };
        if (isAppsflyerStarted.get()) {
            action.accept(MRGService.getAppContext());
        } else {
            MRGSLog.d(TAG + "#setCustomerIdAndLogSession - 'postponed' and will be called later");
            this.pendingLogSession = action;
        }
    }

    @Override
    public void setDeepLinkListener(DeepLinkListener deepLinkListener) {
        // Subscribes the listener with the SDK, then delivers any result caught earlier exactly
        // once.
        AppsFlyerLib.getInstance().subscribeForDeepLink(deepLinkListener);
        if (ownDeepLinkResult != null) {
            deepLinkListener.onDeepLinking(ownDeepLinkResult);
            ownDeepLinkResult = null;
        }
    }

    void start(@NonNull Activity activity) {
        // While the TCF timer runs, a consent or the timer expiry performs the start instead.
        if (!isEnable() || runningTCFTimer != null) {
            return;
        }
        startAppsflyer(activity);
    }

    /**
     * A milestone fires when the current total has reached it and the last reported total was
     * below it. For example, last 1500 s and now 3700 s sends the 30 and 60 minute events but not
     * the 10 minute one, then stores 3700. Several milestones can fire in one call.
     */
    @MainThread
    void trackTotalSession() {
        if (!isEnable()) {
            MRGSLog.d("MRGSAppsFlyer track total session skipped, case: MRGSAnalytics wasn't initialised.");
            return;
        }
        if (!isSendSessionTimeEnabled()) {
            MRGSLog.d("MRGSAppsFlyer sending session time is disabled.");
            return;
        }
        MRGSApplication app = MRGSApplication.getInstance();
        long totalSession = ((MRGSApplicationImpl) app).getTotalSessionTime();
        MRGSLog.d(String.format(Locale.ENGLISH, "Received cumulative session time AppsFlyer - %d min. Last reported - %d min.",
                totalSession / 60, getLastReportedTime() / 60));
        if (totalSession >= TEN_MINUTES && getLastReportedTime() < TEN_MINUTES) {
            sendEvent(EVENT_SESSIONS_TOTAL_TIME_10_MIN, (Map) null);
        }
        if (totalSession >= THIRTY_MINUTES && getLastReportedTime() < THIRTY_MINUTES) {
            sendEvent(EVENT_SESSIONS_TOTAL_TIME_30_MIN, (Map) null);
        }
        if (totalSession >= ONE_HOURS && getLastReportedTime() < ONE_HOURS) {
            sendEvent(EVENT_SESSIONS_TOTAL_TIME_60_MIN, (Map) null);
        }
        if (totalSession >= NINETY_MINUTES && getLastReportedTime() < NINETY_MINUTES) {
            sendEvent(EVENT_SESSIONS_TOTAL_TIME_90_MIN, (Map) null);
        }
        if (totalSession >= THREE_HOURS && getLastReportedTime() < THREE_HOURS) {
            sendEvent(EVENT_SESSIONS_TOTAL_TIME_180_MIN, (Map) null);
        }
        // Stored even when no milestone fired, so each threshold is compared with the latest
        // total.
        setLastReportedTime(totalSession);
    }

    @Override
    public void sendEvent(@NonNull final String eventName, final String json) {
        if (isEnable()) {
            // Parses the JSON into a map and takes the map path, including queueing and
            // enrichment.
            sendEvent(eventName, MRGSJson.mapWithString(json));
        }
    }

    private void checkSendSessionTimeEnabled() {
        long loadedSessionTime = loadTotalSessionTime();
        long lastReportedTime = getLastReportedTime();
        // Milestones are enabled only when both stored values are zero. Nothing in this class
        // clears the flag once it is set.
        if (loadedSessionTime == 0 && lastReportedTime == 0) {
            setSendSessionTimeEnabled();
        }
    }

    private void debug(final String message) {
        // Silent until init has set debuggable params.
        if (appsFlyerParams != null && appsFlyerParams.isDebuggable()) {
            Log.d(TAG, message);
        }
    }

    private long getLastReportedTime() {
        // Returns 0 when no value has been stored yet.
        return MRGS.getUserDefaults(LAST_REPORTED_TOTAL_SESSION_TIME_KEY, 0L);
    }

    private void setLastReportedTime(long time) {
        MRGS.setUserDefaults(LAST_REPORTED_TOTAL_SESSION_TIME_KEY, time);
    }

    private boolean isSendSessionTimeEnabled() {
        return MRGSSharedPreferences.newInstance(PREFS_FILE_NAME).getBoolean(ENABLE_SEND_SESSION_TIME_KEY, false);
    }

    private void setSendSessionTimeEnabled() {
        MRGSSharedPreferences.newInstance(PREFS_FILE_NAME).edit().putBoolean(ENABLE_SEND_SESSION_TIME_KEY, true).apply();
    }

    private long loadTotalSessionTime() {
        return MRGS.getUserDefaults(allSessionKey, 0);
    }

    /**
     * FINISHED selects automatic TCF, and NOT_TCF_COUNTRY stores a non-GDPR consent. TIMEOUT
     * stores an all-denied GDPR consent only if nothing was cached, so an earlier consent is kept.
     */
    private void onConsentCollectionChanged(@NonNull ConsentStatus consentStatus) {
        MRGSLog.d(TAG + "#onConsentCollectionChanged: " + consentStatus);
        if (consentStatus == ConsentStatus.FINISHED) {
            onCMPConsentCollectionFinished();
        } else if (consentStatus == ConsentStatus.NOT_TCF_COUNTRY) {
            setConsentData(AppsFlyerConsent.forNonGDPRUser());
        } else if (consentStatus == ConsentStatus.TIMEOUT) {
            if (!storage.hasTctCache()) {
                setConsentData(AppsFlyerConsent.forGDPRUser(false, false));
            }
        } else {
            MRGSLog.warning(TAG + " onConsentCollectionChanged unknown status: " + consentStatus);
        }
    }

    private void startTCFTimer(long waitForSeconds) {
        MRGSLog.d(TAG + " TCF timer started");
        // Cancels any previous runnable so that two timers are never pending at once.
        stopTCFTimer();

        // When the timer ends without a consent, AppsFlyer is started with a GDPR consent denying everything.
        runningTCFTimer = new Runnable() {
            @Override
            public void run() {
                MRGSLog.d(TAG + " TCF timer ended");
                startedByTimerEnd = true;
                // runningTCFTimer is still non-null here, so setConsentData stops the timer and
                // starts AppsFlyer.
                setConsentData(new AppsFlyerConsent(true, false, false));
            }
        };
        // Converts seconds to milliseconds; a wait of 5 posts the runnable after 5000 ms.
        handler.postDelayed(runningTCFTimer, waitForSeconds * 1000L);
    }

    private void stopTCFTimer() {
        if (runningTCFTimer != null) {
            handler.removeCallbacks(runningTCFTimer);
            // Null is what marks "not waiting" for start() and the consent paths.
            runningTCFTimer = null;
            MRGSLog.d(TAG + " TCF timer stopped");
        }
    }

    private void resendMissedEvents() {
        if (missedEvents.isEmpty()) {
            MRGSLog.d(TAG + "#resendMissedEvents skipped, cause: no missed events.");
            return;
        }
        // Runs on a background thread over a snapshot copy, so events added during the loop do not
        // disturb the iteration.
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                MRGSLog.d(TAG + "#resendMissedEvents, missed events (count): " + missedEvents.size());
                List<Pair<String, Map<String, Object>>> missedEventsExternal =
                        new ArrayList<>(missedEvents);
                for (Pair<String, Map<String, Object>> missedEvent : missedEventsExternal) {
                    // The wait flag is already false at this point, so sendEvent forwards these
                    // events rather than caching them again.
                    sendEvent(missedEvent.first, missedEvent.second);
                }
                missedEvents.clear();
            }
        });
    }

    private void startAppsflyer(@NonNull Context context) {
        if (!isEnable()) {
            return;
        }
        // Repeated or concurrent calls return here after the first one succeeds.
        if (!isAppsflyerStarted.compareAndSet(false, true)) {
            return;
        }
        // Cached consent is pushed to the SDK before start, and only in TCF-wait mode.
        if (appsFlyerParams.getWaitForTCF() > 0) {
            setConsentFromCacheIfExist();
        }
        // When given a non-Activity context, the current activity is preferred if one is
        // available.
        if (!(context instanceof Activity)) {
            Activity activity = MRGService.getInstance().getCurrentActivity();
            if (activity != null) {
                context = activity;
            }
        }
        MRGSLog.d(TAG + " AppsFlyer is started: " + context);
        AppsFlyerLib.getInstance().start(context);
        MRGSIntegrationCheck.getDiagnosticInfo(AnalyticsDiagnostic.class).start();
        // The pending customer-id session runs only after the SDK start, as it requires a started
        // SDK.
        if (pendingLogSession != null) {
            Consumer<Context> action = pendingLogSession;
            pendingLogSession = null;
            action.accept(context);
        }
        if (needToSendTCFAnalyticsAfterStart) {
            sendTCFAnalytics();
        }
    }

    private void setConsentFromCacheIfExist() {
        // AUTOMATIC lets the SDK read TCF data itself. MANUAL applies the stored consent, falling
        // back to non-GDPR when none is stored.
        TCFType type = storage.readTCFType();
        if (type == null) {
            return;
        } else if (type == TCFType.AUTOMATIC) {
            MRGSLog.d(TAG + " Set automatic TCF consent from cache");
            AppsFlyerLib.getInstance().enableTCFDataCollection(true);
        } else if (type == TCFType.MANUAL) {
            AppsFlyerConsent consent = storage.readConsent();
            if (consent == null) {
                MRGSLog.d(TAG + " Cached consent is null, set consent as nonGDPR");
                consent = new AppsFlyerConsent(false);
            }
            MRGSLog.d(TAG + " Set manual TCF consent: " + consent);
            AppsFlyerLib.getInstance().setConsentData(consent);
        }
    }

    /**
     * Sends the DMA event only in TCF-wait mode and only once a consent type is stored. It reports
     * the TCF string for automatic consent, or the four consent flags for manual consent, with an
     * empty string standing in for unset flags.
     */
    private void sendTCFAnalytics() {
        if (appsFlyerParams.getWaitForTCF() <= 0) {
            return;
        }
        TCFType type = storage.readTCFType();
        if (type == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        if (startedByTimerEnd) {
            params.put("startedByTimer", "true");
            params.put("waitForTCF", appsFlyerParams.getWaitForTCF());
        }
        if (type == TCFType.AUTOMATIC) {
            params.put("tcfString", MRGS.getTCFString(context));
        } else if (type == TCFType.MANUAL) {
            AppsFlyerConsent consent = storage.readConsent();
            if (consent == null) {
                consent = new AppsFlyerConsent(false);
            }

            Object isUserSubjectToGDPR = consent.isUserSubjectToGDPR();
            Object hasConsentForDataUsage = consent.getHasConsentForDataUsage();
            Object hasConsentForAdsPersonalization = consent.getHasConsentForAdsPersonalization();
            Object hasConsentForAdStorage = consent.getHasConsentForAdStorage();

            params.put("isUserSubjectToGDPR", isUserSubjectToGDPR == null ? "" : isUserSubjectToGDPR);
            params.put("dataUsage", hasConsentForDataUsage == null ? "" : hasConsentForDataUsage);
            params.put("adsPersonalization", hasConsentForAdsPersonalization == null ? "" : hasConsentForAdsPersonalization);
            params.put("adStorage", hasConsentForAdStorage == null ? "" : hasConsentForAdStorage);
        }
        Tracker.getInstance().trackStat(EVENT_DMA, params);
        // Goes through sendEvent, so the event is queued if the SDK is still waiting for a
        // customer user id.
        sendEvent(EVENT_DMA, params);
    }

    private void sendEnrichedEvent(@NonNull final String eventName, @Nullable final Map map) {
        MRGSDevice.getInstance().getOpenUDID(mrgsDeviceId -> {
            // Copies the caller's map, so the added keys never change it; a null map yields one
            // holding only the enrichment keys.
            Map<String, Object> enrichedParams = map != null ? new HashMap<String, Object>(map)
                    : new HashMap<String, Object>();

            enrichedParams.put("sender", "client");
            enrichedParams.put("mrgs_device_id", mrgsDeviceId);
            final String user = MRGSUsers.getInstance().getCurrentUserId();
            // The user id is added only when it is non-empty.
            if (MRGSStringUtils.isNotEmpty(user)) {
                enrichedParams.put("mrgs_user_id", user);
            }
            AppsFlyerLib.getInstance().logEvent(context, eventName, enrichedParams);
        });
    }

    /**
     * Replays every cached result; a success and a failure of the same kind are both delivered if
     * both were recorded.
     */
    private void sendConvertionDataIfNeeded(MRGSAppsFlyerConversionListener l) {
        if (l != null) {
            if (conversionData.isPresent()) {
                l.onConversionDataSuccess(conversionData.get());
            }
            if (conversionDataError.isPresent()) {
                l.onConversionDataFail(conversionDataError.get());
            }
            if (appOpenAttribution.isPresent()) {
                l.onAppOpenAttribution(appOpenAttribution.get());
            }
            if (appOpenAttributionError.isPresent()) {
                l.onAttributionFailure(appOpenAttributionError.get());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private final AppsFlyerConversionListener conversionListenerProxy =
            new AppsFlyerConversionListener() {
                @Override
                public void onAppOpenAttribution(Map<String, String> map) {
                    MRGSMap result = new MRGSMap();
                    result.putAll(map);
                    appOpenAttribution = Optional.ofNullable(result.asJsonString());
                    if (conversionListener.isPresent() && appOpenAttribution.isPresent()) {
                        conversionListener.get().onAppOpenAttribution(appOpenAttribution.get());
                    }
                }

                @Override
                public void onAttributionFailure(String s) {
                    appOpenAttributionError = Optional.ofNullable(s);
                    if (conversionListener.isPresent() && appOpenAttributionError.isPresent()) {
                        conversionListener.get().onAttributionFailure(appOpenAttributionError.get());
                    }
                }

                @Override
                public void onConversionDataFail(String s) {
                    conversionDataError = Optional.ofNullable(s);
                    if (conversionListener.isPresent() && conversionDataError.isPresent()) {
                        conversionListener.get().onConversionDataFail(conversionDataError.get());
                    }
                }

                @Override
                public void onConversionDataSuccess(Map<String, Object> map) {
                    MRGSMap result = new MRGSMap();
                    result.putAll(map);
                    conversionData = Optional.ofNullable(result.asJsonString());
                    if (conversionListener.isPresent() && conversionData.isPresent()) {
                        conversionListener.get().onConversionDataSuccess(conversionData.get());
                    }
                }
            };
}
