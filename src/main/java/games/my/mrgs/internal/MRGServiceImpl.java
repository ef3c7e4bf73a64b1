/*
 * Initializes the service once, routes the server's upload results to per-action listeners, and
 * forwards app lifecycle events to the modules and the transfer queues. The serviceInternal method
 * builds the shared state in a fixed order: context, logger, stores, options, modules, the
 * main-thread handler, the transfer managers, and finally the lifecycle subscription and remote
 * config. Upload results arrive through uploadFinished and uploadFailed. They are copied out of
 * the delegate map under this object's lock and delivered by action name. Server-data and
 * promo-banner payloads are posted to the main-thread handler. Tracking requests built here are
 * queued on MRGSTransferManager's sending buffer.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSBroadcastReceiver;
import games.my.mrgs.MRGSCrashReports;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSIntegrationCheckResult;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGSServerData;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.appsflyer.AppsFlyerProvider;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.config.RemoteConfigImpl;
import games.my.mrgs.internal.diagnostics.CoreDiagnostic;
import games.my.mrgs.internal.diagnostics.SelfDiagnostics;
import games.my.mrgs.internal.firebase.FirebaseProvider;
import games.my.mrgs.internal.identifier.AdvertisingIdClientWrapper;
import games.my.mrgs.internal.identifier.OpenUDID;
import games.my.mrgs.internal.identifier.VendorIdClientWrapper;
import games.my.mrgs.internal.integration.IntegrationCheckResult;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.lifecycle.LifecycleWatcher;
import games.my.mrgs.internal.logger.MRGSFileLogger;
import games.my.mrgs.internal.logger.MRGSLogger;
import games.my.mrgs.internal.metrics.MetricsCenterKt;
import games.my.mrgs.internal.payautotracker.InAppPurchaseTracker;
import games.my.mrgs.internal.settings.MRGSSettings;
import games.my.mrgs.internal.store.CountryStoreProvider;
import games.my.mrgs.internal.store.StoreManager;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.tracker.Tracker;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Implementing both interfaces lets this singleton receive every upload result and every remote
 * config update without a separate adapter object.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGServiceImpl extends MRGService implements MRGSTransferManager.MRGSTransferManagerDelegate, MRGSRemoteConfig.OnUpdateConfigListener {

    /**
     * 15000 ms is 15 seconds. This is how long the first purchase-tracker update waits unless a
     * config update arrives first and runs it early.
     */
    private static final long DELAY_POSTPONE_AUTOTRACKER_UPDATE = 15000;

    /**
     * trackSource looks up string resources in the package with this name.
     */
    private static final String SOURCE_APP_PACKAGE_NAME = "com.my.games.vendorapp";

    /**
     * Stored in Message.arg1 so the handler callback can tell which delegate method to call;
     * messages with any other arg1 are not handled.
     */
    private static final int HANDLER_TYPE_SERVER_DATA = 1000;
    private static final int HANDLER_TYPE_SERVER_PROMOBANNER = 1001;

    /**
     * Passed to InAppPurchaseTracker.create, so setHost changes the host that this tracker holds.
     */
    private final MRGSHostImpl mHost = new MRGSHostImpl();

    private final MRGSModulesManager moduleManager = new MRGSModulesManager();
    /**
     * Guarded by synchronizing on the list itself, not on this object.
     */
    private final List<OnActivityResultListener> resultListeners = new ArrayList<>();

    /**
     * Keyed by action name. Read and written only inside methods synchronized on this object.
     */
    private final Map<String, List<MRGSTransferManager.MRGSTransferManagerDelegate>> transferManagerDelegates = new HashMap<>();

    /**
     * Stays null until initHandler runs inside serviceInternal.
     */
    private Handler handler = null;
    private Context context;
    private StoreManager storeManager;
    private ServerTimeManager serverTimeManager;
    @Nullable
    private MRGSLogger logger;

    /**
     * initCalled is set at the very start of serviceInternal to turn away repeat calls.
     * isInitialized is set only once every init step has finished.
     */
    private boolean initCalled = false;
    private boolean isInitialized = false;
    /**
     * Set from options in updateOptions. Afterwards uploadFinished can only switch it on (through
     * OR-assignment), never off.
     */
    private boolean isDebuggable = false;
    private boolean isTestDevice = false;
    private boolean isCrashReportEnabled = false;
    private String utmSource = null;

    /**
     * Starts true. The first start that is not a new session flips it with compareAndSet, so only
     * that one start records the distinct metric value.
     */
    private final AtomicBoolean isCleanStart = new AtomicBoolean(true);

    @Nullable
    private MRGSServerData.MRGSServerDataDelegate serverDataDelegate = null;

    @Nullable
    private InAppPurchaseTracker inAppPurchaseTracker;
    /**
     * Holds the delayed update posted during init. It is cleared once the update runs, whether
     * from the timer or from a config update.
     */
    @Nullable
    private Runnable postponeInAppPurchaseTrackerUpdate = null;

    /**
     * The action is read from the nested path params → "params" → "GET" → "action". If any level
     * is missing, only the first error line is logged and no delegate hears of the failure.
     */
    @Override
    public void uploadFailed(final MRGSMap params, final String error, final MRGSMap response) {
        MRGSLog.error("uploadFailed error = " + error);

        final MRGSMap getParams;
        final MRGSMap postParams;

        // The assignments inside the condition walk one level deeper only when the level before it
        // exists. A null at any step short-circuits the rest.
        if (params != null && (postParams = (MRGSMap) params.valueForKey("params")) != null && (getParams = (MRGSMap) postParams.valueForKey("GET")) != null) {
            final String action = (String) getParams.valueForKey("action");
            MRGSLog.error("action = " + action + " uploadFailed error = " + error);
            callUploadFailedOnDelegates(params, error, response, action);
        }
    }

    /**
     * The JSON response is parsed, and anything without an "action" key is dropped. Action
     * delegates are always notified before error handling. Only "ServerData" and "PromoBanners"
     * responses without "errorText" reach the main-thread server-data delegate.
     */
    @Override
    public void uploadFinished(final String loadData, final MRGSMap params) {
        MRGSLog.function();
        MRGSLog.d("loadData = " + loadData);

        final MRGSMap data = MRGSJson.mapWithString(loadData);
        String errorText = null;

        if ((data == null) || (data.valueForKey("action") == null)) {
            return;
        }

        // A value of "1" turns on debug mode and file-log sending. Any other value turns log
        // sending off but leaves isDebuggable as it was.
        if (data.containsKey("isTest")) {
            final String isTest = (String) data.get("isTest");
            isDebuggable |= "1".equals(isTest);
            final MRGSLogger currentLogger = logger;
            if (currentLogger != null) {
                currentLogger.setSendingEnabled("1".equals(isTest));
            }
        }

        final String action = data.valueForKey("action").toString();
        // Delegates are called before the errorText check, so they also receive responses that
        // carry a server error and must check for it themselves.
        callUploadFinishedOnDelegates(loadData, params, action);

        // The server's current time is passed to ServerTimeManager. A value that is not numeric
        // makes Long.parseLong throw.
        if (data.containsKey("currentTime")) {
            final String currentTime = data.valueForKey("currentTime").toString();
            long time = Long.parseLong(currentTime);
            serverTimeManager.setServerTime(time);
        }

        // A successful Tracking reply clears the stored referral data and marks it as checked. If
        // the request was the one trackSource sent (marked VENDOR), the source is also marked as
        // sent, so trackSource will not send it again.
        if ((action.equals("Tracking")) && (data.containsKey("response") && data.get("response").equals("OK"))) {
            MRGSBroadcastReceiver.removeReferralParams();
            MRGS.setUserDefaults("MRGSIsRefferChecked", true);
            Boolean vendorMark = (Boolean) params.getFromPath("SENDING_PARAMS", "VENDOR");
            if (vendorMark != null && vendorMark) {
                MRGS.setUserDefaults("MRGSIsSourceSent", true);
            }
        }

        // A response with errorText stops here, after the delegate calls, so neither server-data
        // callback runs.
        final Object errorObject = data.valueForKey("errorText");

        if (errorObject != null) {
            errorText = errorObject.toString();
            MRGSLog.d("action = " + action);
            MRGSLog.d("errorText = " + errorText);
            return;
        }

        // Only the "client" map under "response" is delivered. It goes through the handler so the
        // delegate runs on the main thread.
        if (action.equals("ServerData")) {
            final MRGSMap serverDataMap = (MRGSMap) data.valueForKey("response");
            if (serverDataMap == null) {
                return;
            }

            final MRGSMap map = (MRGSMap) serverDataMap.valueForKey("client");
            // The delegate field is checked here and checked again in the handler, because it is
            // read at dispatch time there.
            if (serverDataDelegate == null) {
                MRGSLog.error("_loadDelegate is null");
                return;
            }

            if (map == null) {
                return;
            }

            // arg1 marks the message as server data, and the handler callback matches on it.
            final Message message = new Message();
            message.arg1 = HANDLER_TYPE_SERVER_DATA;
            message.obj = map;

            handler.sendMessage(message);
        } else if (action.equals("PromoBanners")) {
            if (serverDataDelegate != null) {
                final MRGSMap serverDataMap = (MRGSMap) data.valueForKey("response");
                if (serverDataMap == null) {
                    return;
                }
                final MRGSMap map = (MRGSMap) serverDataMap.valueForKey("client");

                if (map == null) {
                    return;
                }

                final Message message = new Message();
                message.arg1 = HANDLER_TYPE_SERVER_PROMOBANNER;
                message.obj = map;

                handler.sendMessage(message);
            } else {
                MRGSLog.error("_loadDelegate is null");
            }
        }
    }

    /**
     * A copy of the action's delegates, taken under the lock that guards the map, or null when it has none.
     */
    private synchronized List<MRGSTransferManager.MRGSTransferManagerDelegate> copyDelegates(final String action) {
        final List<MRGSTransferManager.MRGSTransferManagerDelegate> delegateList = transferManagerDelegates.get(action);
        // Because the caller loops over this copy outside the lock, a delegate may register or
        // unregister during its callback without changing the list being iterated.
        return delegateList != null ? new ArrayList<>(delegateList) : null;
    }

    /**
     * The third parameter is the server response map handed to uploadFailed. Delegates are called
     * in registration order.
     */
    private void callUploadFailedOnDelegates(
            final MRGSMap params,
            final String error,
            final MRGSMap params_,
            final String action) {

        final List<MRGSTransferManager.MRGSTransferManagerDelegate> delegateListCopy = copyDelegates(action);
        if (delegateListCopy != null) {
            for (final MRGSTransferManager.MRGSTransferManagerDelegate delegate : delegateListCopy) {
                delegate.uploadFailed(params, error, params_);
            }
        }
    }

    /**
     * Each delegate registered for this action gets the raw response string along with the
     * original request params.
     */
    private void callUploadFinishedOnDelegates(final String loadData, final MRGSMap params, final String action) {
        final List<MRGSTransferManager.MRGSTransferManagerDelegate> delegateListCopy = copyDelegates(action);

        if (delegateListCopy != null) {
            for (final MRGSTransferManager.MRGSTransferManagerDelegate delegate : delegateListCopy) {
                delegate.uploadFinished(loadData, params);
            }
        }
    }

    /**
     * A version mismatch between the two artifacts throws here, before the transfer managers
     * start, so serviceInternal ends with isInitialized still false.
     */
    private void checkMRGServiceDependencies() {
        boolean hasSameVersion = MRGSDependenciesChecker.hasSameVersion("6.35.1-alpha01");
        if (!hasSameVersion) {
            throw new RuntimeException("MRGService and MRGServiceDependencies have different version!!!");
        }
    }

    /**
     * The callback runs on the main looper no matter which thread sent the message. It returns
     * false when there is no delegate, arg1 is unknown, or obj is not an MRGSMap; Handler then
     * falls back to its own handleMessage.
     */
    private void initHandler() {
        this.handler = new Handler(Looper.getMainLooper(), msg -> {
            MRGSServerData.MRGSServerDataDelegate serverDataDelegate = MRGServiceImpl.this.serverDataDelegate;

            if (serverDataDelegate != null) {
                if (msg.arg1 == HANDLER_TYPE_SERVER_DATA) {
                    if (msg.obj instanceof MRGSMap) {
                        MRGSMap serverDataMap = (MRGSMap) msg.obj;
                        serverDataDelegate.loadServerDataDidFinished(serverDataMap);
                        return true;
                    }
                } else if (msg.arg1 == HANDLER_TYPE_SERVER_PROMOBANNER) {
                    if (msg.obj instanceof MRGSMap) {
                        MRGSMap data = (MRGSMap) msg.obj;
                        serverDataDelegate.loadPromoBannersDidFinished(data);
                        return true;
                    }

                }
            }
            return false;
        });
    }

    @Override
    public int getServerTime() {
        // The field is read once into a local. Before init this returns 0. The long server time is
        // narrowed to int.
        final ServerTimeManager timeManager = serverTimeManager;
        return (int) (timeManager != null ? timeManager.getServerTime() : 0);
    }

    @SuppressWarnings("unused")
    @Override
    public void checkIntegration() {
        checkIntegration(null);
    }

    @Override
    public void checkIntegration(@Nullable Consumer<MRGSIntegrationCheckResult> consumer) {
        // Before initialization the consumer receives a FAILED result at once and no check runs.
        if (!isInitialized) {
            MRGSLog.error("MRGService#checkIntegration failed: MRGService wasn't initialised");
            if (consumer != null) {
                consumer.accept(IntegrationCheckResult.newInstance(MRGSIntegrationCheckResult.Status.FAILED, "MRGService wasn't initialised"));
            }
            return;
        }

        MRGServiceParams options = MRGSSettings.getDefault().getOptions();
        // The options used are the copy stored in MRGSSettings during init, not the caller's
        // object.
        MRGSIntegrationCheck.getInstance().checkIntegration(options, moduleManager, consumer);
    }

    /**
     * Stored referral params become a Tracking request to send right away. For example,
     * {utm_source=x} queues GET action=Tracking and POST tracking={utm_source=x}. It returns true
     * only when a request was queued: there must be a context, at least one param, and no
     * "_mrgs_removed" key.
     */
    public boolean checkReferrer() {
        if (context != null) {
            final Map<String, String> referralParams = MRGSBroadcastReceiver.retrieveReferralParams();

            final MRGSMap params = new MRGSMap();
            params.putAll(referralParams);

            if (params.size() > 0) {
                if (!params.containsKey("_mrgs_removed")) {
                    final MRGSMap map = new MRGSMap();
                    map.put("GET", new MRGSMap("action", "Tracking"));
                    map.put("POST", new MRGSMap("tracking", params));
                    map.put("SENDING_PARAMS", new MRGSMap("SEND_NOW", true));
                    MRGSTransferManager.addToSendingBuffer(map);
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    public String getAppsFlyerId() {
        // Uses the stored application context, which is null before init or setAppContext.
        return moduleManager.getAppsFlyerId(this.context);
    }

    @Override
    public void setHost(@Nullable String host) {
        mHost.setHost(host);
    }

    public @NonNull
    MRGSHost getHost() {
        return mHost;
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public boolean isAppActive() {
        return LifecycleWatcher.getInstance().isApplicationActive();
    }

    @Override
    public boolean isDebuggable() {
        return isDebuggable;
    }

    @Override
    public boolean isTestDevice() {
        return isTestDevice;
    }

    @Override
    public boolean isCrashReportEnabled() {
        return isCrashReportEnabled;
    }

    @Override
    public void setOnStatEventListener(@Nullable BiConsumer<String, Map<String, Object>> listener) {
        MRGSLog.d("#setOnStatEventListener: " + listener);
        Tracker.getInstance().setOnStatEventListener(listener);
    }

    /**
     * Cookies are keyed by their array index. For example, ["a","b"] becomes {"0":"a","1":"b"}.
     * The request is flagged to be sent at once and over the secure path.
     */
    public void mmCookieSendInertanl(final String[] cookies) {
        final MRGSMap cookieMap = new MRGSMap();
        for (int i = 0; i < cookies.length; i++) {
            cookieMap.addObject("" + i, cookies[i]);
        }

        final MRGSMap request = new MRGSMap();
        request.put("GET", new MRGSMap("action", "mmCookieSend"));
        request.put("POST", new MRGSMap("cookie", cookieMap));

        final MRGSMap sendingParams = new MRGSMap();
        sendingParams.put("SEND_NOW", true);
        sendingParams.put("SECURE", true);
        request.put("SENDING_PARAMS", sendingParams);

        MRGSTransferManager.addToSendingBuffer(request);
    }

    //region InternalInterface
    public Context getContext() {
        return context;
    }

    @Nullable
    MobTrackingBridge getMobTrackingBridge() {
        return moduleManager.getMobTrackingBridge();
    }

    @Nullable
    AppsFlyerProvider getAppsFlyerProvider() {
        return moduleManager.getAppsFlyerProvider();
    }

    @Nullable
    FirebaseProvider getFirebaseProvider() {
        return moduleManager.getFirebaseProvider();
    }

    @Override
    @Nullable
    public Activity getCurrentActivity() {
        return LifecycleWatcher.getInstance().getCurrentActivity();
    }

    /**
     * Null and duplicate listeners are ignored, so a listener is called at most once per result.
     */
    public void registerResultListener(OnActivityResultListener listener) {
        synchronized (resultListeners) {
            if (listener != null && !resultListeners.contains(listener)) {
                resultListeners.add(listener);
            }
        }
    }

    public void unregisterResultListener(OnActivityResultListener listener) {
        synchronized (resultListeners) {
            resultListeners.remove(listener);
        }
    }
    //endregion

    //region MRGSTransferManagerDelegate
    public synchronized void registerTransferManagerDelegate(final String action,
                                                             final MRGSTransferManager.MRGSTransferManagerDelegate transferDelegate) {
        // The list is created the first time an action is registered. The same delegate is added
        // at most once per action. Putting an existing list back under its key changes nothing.
        List<MRGSTransferManager.MRGSTransferManagerDelegate> delegateList = transferManagerDelegates.get(action);

        if (delegateList == null) {
            delegateList = new LinkedList<>();
        }

        if (!delegateList.contains(transferDelegate)) {
            delegateList.add(transferDelegate);
        }

        transferManagerDelegates.put(action, delegateList);
    }

    /**
     * The list stays in the map even when it becomes empty. copyDelegates then returns an empty
     * copy, and no callbacks run.
     */
    public synchronized void unregisterTransferManagerDelegate(String action, MRGSTransferManager.MRGSTransferManagerDelegate transferDelegate) {
        final List<MRGSTransferManager.MRGSTransferManagerDelegate> delegateList = transferManagerDelegates.get(action);

        if (delegateList == null) {
            return;
        }

        delegateList.remove(transferDelegate);
    }
    //endregion

    public void onNotificationClicked(final @NonNull MRGSMap data) {
        moduleManager.onNotificationClick(data);
    }

    public void setCustomerUserId(@Nullable String userId) {
        moduleManager.onSetCustomerUserId(userId);
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public void onAdLoaded(double revenue, @NonNull String adPlaceId, @NonNull String currency) {
        moduleManager.onAdLoaded(revenue, adPlaceId, currency);
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public void onAdOpen(@NonNull String adPlaceId) {
        moduleManager.onAdOpen(adPlaceId);
    }

    @Override
    public void onConfigUpdated(@NonNull MRGSConfig prevConfig) {
        // Modules see the config change first. The tracker update then also cancels the delayed
        // initial update if it is still pending.
        moduleManager.onConfigUpdated(prevConfig);
        updateInAppPurchaseTracker();
    }

    @SuppressWarnings("unused")
    public void onActivityResultInternal(final Activity activity,
                                         final int requestCode,
                                         final int resultCode,
                                         final Intent data) {
        // Formatting reads activity.getComponentName(), so the activity must not be null.
        MRGSLog.d(String.format(
                "MRGService.onActivityResult(%s, %d, %d, %s)",
                activity.getComponentName().flattenToShortString(),
                requestCode,
                resultCode,
                data));

        // Listeners run while the list lock is held. The lock is reentrant, and the loop walks a
        // copy, so a listener can unregister itself on the same thread without a
        // ConcurrentModificationException.
        synchronized (resultListeners) {
            final List<OnActivityResultListener> listeners = new ArrayList<>(resultListeners);
            for (OnActivityResultListener listener : listeners) {
                listener.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Runs on an app-level start. Store and transfer queues resume first, then the session starts
     * and the modules hear of it. Application registration runs in the background so this callback
     * does not block on it.
     */
    private void onApplicationStarted(@NonNull Activity activity) {
        MRGSLog.d("App is starting");
        SelfDiagnostics.core.onAppStartCalled();
        MRGSLog.d("MRGService#onApplicationStarted called: " + activity.getClass().getName());
        MRGSIntegrationCheck.getInstance().onStartCalled();

        final long startTime = System.currentTimeMillis();

        storeManager.onAppStarted();
        MRGSTransferManager.onResume();
        TransferManager.onResume();

        MRGSApplicationImpl application = (MRGSApplicationImpl) MRGSApplication.getInstance();
        application.startSession();

        moduleManager.onAppStart(activity);

        // The last metric argument depends on the case: 1 for a new session, 3 for the first later
        // start in this process, and 2 for every start after that.
        ThreadUtils.invokeInBackground(() -> {
            boolean isNewSession = application.registerApplication();

            if (isNewSession) {
                MRGSMetrics.addMetric(-1, 1, 0, 1);
            } else if (isCleanStart.compareAndSet(true, false)) {
                MRGSMetrics.addMetric(-1, 1, 0, 3);
            } else {
                MRGSMetrics.addMetric(-1, 1, 0, 2);
            }
        });

        MRGSLog.d("[TIMING] MRGService#onApplicationStarted took " + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Forwards every activity resume to the modules' onStart hook and logs how long they took.
     */
    private void onActivityResumed(@NonNull Activity activity) {
        SelfDiagnostics.core.onActivityResumeCalled();
        MRGSLog.d("MRGService#onActivityResumed called: " + activity.getClass().getName());

        final long resumeTime = System.currentTimeMillis();
        moduleManager.onStart(activity);
        MRGSLog.d("[TIMING] MRGService#onActivityResumed took " + (System.currentTimeMillis() - resumeTime) + "ms");
    }

    /**
     * Forwards every activity pause to the modules' onStop hook and logs how long they took.
     */
    private void onActivityPaused(@NonNull Activity activity) {
        MRGSLog.d("MRGService#onActivityPaused called: " + activity.getClass().getName());
        final long startTime = System.currentTimeMillis();
        moduleManager.onStop(activity);
        MRGSLog.d("[TIMING] MRGService#onActivityPaused took " + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * The reverse of onApplicationStarted. It records memory use, ends the session, notifies
     * modules, and pauses both transfer queues. The store manager's stop work runs in the
     * background.
     */
    private void onApplicationStopped(@NonNull Activity activity) {
        MRGSLog.d("App is closing");
        MRGSLog.d("MRGService#onApplicationStopped called: " + activity.getClass().getName());
        MRGSIntegrationCheck.getInstance().onStopCalled();
        final long startTime = System.currentTimeMillis();

        ((DeviceImpl) MRGSDevice.getInstance()).updateHwMemoryUse();
        ((MRGSApplicationImpl) MRGSApplication.getInstance()).endSession();
        moduleManager.onAppStop(activity);

        MRGSTransferManager.onPause();
        TransferManager.onPause();

        ThreadUtils.invokeInBackground(() -> storeManager.onAppStopped());

        MRGSLog.d("[TIMING] MRGService#onApplicationStopped took " + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Reads options from the XML config in assets and throws IllegalArgumentException if that
     * fails. It then starts the service with no extra module params.
     */
    @SuppressWarnings("unused")
    public static void service(
            @NonNull final Context context,
            @NonNull final String appId,
            @NonNull final String appSecret,
            @Nullable MRGSServerData.MRGSServerDataDelegate serverDataDelegate) {
        // These checks throw before any settings are read, so bad arguments leave the service
        // uninitialized and initCalled unset.
        Preconditions.checkNotNull(context, "context cannot be null");
        Preconditions.checkStringNotEmpty(appId, "MRGS appId cannot be null or empty");
        Preconditions.checkStringNotEmpty(appSecret, "MRGS appSecret cannot be null or empty");

        MRGSSettings settings = MRGSSettings.getDefault();
        if (!settings.readXmlConfig(context, appId, appSecret)) {
            throw new IllegalArgumentException("Couldn't read MRGService.xml config! " +
                    "\nMake sure you put your xml config in root assets folder or use MRGService.service(Context, MRGServiceParams, List<MRGSModuleParams>, MRGSServerDataDelegate); to initialise MRGService through code. " +
                    "\nLearn more: https://docs.example/install/android/#2-");
        }

        // An empty list here means the module setup comes only from the XML params that
        // readXmlConfig loaded.
        service(context, settings.getOptions(), Collections.emptyList(), serverDataDelegate);
    }

    /**
     * @param context            - Application context
     * @param options            - MRGService options
     * @param extSdkOptions      - Integrated sdk setup
     * @param serverDataDelegate - ServerData delegate
     */
    public synchronized static void service(
            @NonNull final Context context,
            @NonNull final MRGServiceParams options,
            @Nullable final List<MRGSModuleParams> extSdkOptions,
            @Nullable final MRGSServerData.MRGSServerDataDelegate serverDataDelegate) {

        // Both checks run before the singleton is touched. The static synchronized lock is held
        // while serviceInternal takes the instance lock.
        Preconditions.checkNotNull(context, "context cannot be null");
        Preconditions.checkNotNull(options, "MRGServiceParams cannot be null");

        ((MRGServiceImpl) MRGService.getInstance()).serviceInternal(context, options, extSdkOptions, serverDataDelegate);
    }

    /**
     * Runs the full init sequence once. The order is deliberate: each step relies on state built
     * by the steps before it.
     */
    private synchronized void serviceInternal(
            @NonNull final Context context,
            @NonNull final MRGServiceParams options,
            @Nullable final List<MRGSModuleParams> extSdkOptions,
            @Nullable final MRGSServerData.MRGSServerDataDelegate serverDataDelegate) {

        // Every call after the first is logged, reported to the integration check, and ignored,
        // because the flag is set before any init work.
        if (initCalled) {
            MRGSLog.warning("MRGService initialization method was called more than once!");
            MRGSIntegrationCheck.getInstance().initializationMethodCalledMoreThanOnce();
            return;
        }
        initCalled = true;

        CoreDiagnostic core = SelfDiagnostics.core;
        core.onCoreInitializationCalled();

        final long startTime = System.currentTimeMillis();

        MRGSLog.function();

        MRGSIntegrationCheck.getInstance().setApplicationId(context.getPackageName());
        MRGSIntegrationCheck.getInstance().mrgsStartedInitialization();
        MRGSLog.d(String.format("MRGS Initialization (%s:%s)", "6.35.1-alpha01", 11435));

        // The application context is kept instead of the caller's context, so an Activity passed
        // in is not held for the service's lifetime.
        this.context = context.getApplicationContext();

        this.serverDataDelegate = serverDataDelegate;

        // Created early because MRGSLogImpl uses it and MRGSTransferManager.run receives it
        // further down.
        logger = MRGSFileLogger.newInstance(this.context);

        storeManager = new StoreManager(this.context);
        serverTimeManager = ServerTimeManager.getInstance(this.context);

        MRGSLogImpl.getInstance().setLogger(logger);

        MRGSApplicationImpl application = (MRGSApplicationImpl) MRGSApplication.getInstance();
        application.setAppId(options.getAppId());
        application.setAppSecret(options.getAppSecret());

        // First, set static MRGService parameters
        MRGSSettings settings = MRGSSettings.getDefault();
        // A copy is stored, so later changes to the caller's options object do not reach the saved
        // settings.
        settings.setOptions(options.copy());
        settings.setExtSdkOptions(extSdkOptions);
        settings.saveSettings(this.context);

        // Flags such as isDebuggable and MRGSReflection.THROW_EXCEPTIONS are set before the
        // modules initialize.
        this.updateOptions(options);

        final MRGSPlatform platform = options.getPlatform();
        final boolean isAnonymizationEnabled = options.isUserAnonymizationEnabled();
        // The anonymization flag and platform go to every identifier helper before modules or
        // transfers can ask for device IDs.
        DeviceUtils.isAnonymizationEnabled = isAnonymizationEnabled;
        AdvertisingIdClientWrapper.init(platform, isAnonymizationEnabled);
        VendorIdClientWrapper.init(platform, isAnonymizationEnabled);
        OpenUDID.getInstance().setPlatform(platform);
        OpenUDID.getInstance().setAnonymizationEnabled(isAnonymizationEnabled);

        Map sdkOptions = settings.getExtSdkOptions();
        Map<String, JSONObject> xmlParams = settings.getXmlParams();
        // Modules are given the stored options copy plus the external SDK and XML params that
        // settings holds.
        moduleManager.initModules(this, settings.getOptions(), sdkOptions, xmlParams);

        // The handler must exist before the transfer managers run, because uploadFinished posts
        // server data through it.
        initHandler();

        // Subscribe for crash reports
        MRGSCrashReports.subscribe(Thread.currentThread());

        MRGSLog.d("initialization MRGService!");

        // The dependency check runs just before the transfer managers start, so a mismatch throws
        // before any upload begins.
        this.checkMRGServiceDependencies();
        MRGSTransferManager.run(logger, this);
        TransferManager.run(this);
        // trackSource queues a request, so it comes after MRGSTransferManager.run.
        this.trackSource(this.context);

        // Server-data loading is switched on only when a delegate exists to receive the results.
        if (serverDataDelegate != null) {
            MRGSServerData.getInstance().enable();
        }

        CountryStoreProvider.INSTANCE.initialize(this.context, platform);

        // With automatic payment tracking enabled, the tracker is created. Its first start/stop
        // decision is delayed 15 seconds unless onConfigUpdated runs it sooner.
        if (settings.getOptions().isAutomaticPaymentTracking()) {
            String appId = options.getAppId();
            inAppPurchaseTracker = InAppPurchaseTracker.create(this.context, appId, mHost, platform);
            MRGSLog.d("MRGSInAppPurchaseTracker initialized: " + (inAppPurchaseTracker != null));
            if (inAppPurchaseTracker != null) {
                postponeInAppPurchaseTrackerUpdate = this::updateInAppPurchaseTracker;
                handler.postDelayed(postponeInAppPurchaseTrackerUpdate, DELAY_POSTPONE_AUTOTRACKER_UPDATE);
            }
        }

        // The lifecycle subscription comes after all managers exist, so start and stop callbacks
        // never find storeManager or the modules unset.
        subscribeOnLifecycle();

        RemoteConfigImpl remoteConfig = (RemoteConfigImpl) MRGSRemoteConfig.getInstance();
        // The remote config is registered as the "config" action delegate and as a config listener
        // before updateConfig runs, so the reply reaches it and then this class.
        remoteConfig.setMobTrackingEnabled(getMobTrackingBridge() != null);
        remoteConfig.addOnUpdateConfigListener(this);

        registerTransferManagerDelegate("config", remoteConfig);
        new MetricsCenterKt().register(this);

        remoteConfig.updateConfig();

        // Set last, so checkIntegration reports FAILED until every step above has finished.
        isInitialized = true;
        MRGSIntegrationCheck.getInstance().mrgsInitialized();
        core.onCoreInitializationFinished();

        MRGSLog.d("[TIMING] MRGS.service() took " + (System.currentTimeMillis() - startTime) + " ms");
    }

    /**
     * Replaces the stored context. A non-Application context is swapped for its application
     * context. Null is logged and ignored.
     */
    @SuppressWarnings("unused")
    public static void setAppContext(Context value) {
        if (value == null) {
            MRGSLog.error("setAppContext value is null!!!");
            return;
        }
        MRGServiceImpl instance = (MRGServiceImpl) getInstance();
        if (value instanceof Application) {
            instance.context = value;
        } else {
            instance.context = value.getApplicationContext();
        }
    }

    private void subscribeOnLifecycle() {
        SelfDiagnostics.core.onSubscribeOnLifecycleCalled();
        LifecycleWatcher.getInstance().setOnLifecycleListener(new LifecycleWatcher.OnLifecycleListener() {
            @Override
            public void onApplicationStarted(@NonNull Activity activity) {
                MRGServiceImpl.this.onApplicationStarted(activity);
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                MRGServiceImpl.this.onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                MRGServiceImpl.this.onActivityPaused(activity);
            }

            @Override
            public void onApplicationStopped(@NonNull Activity activity) {
                MRGServiceImpl.this.onApplicationStopped(activity);
            }
        });
    }

    /**
     * Copies the option flags into fields that the getters and uploadFinished read.
     */
    private void updateOptions(@NonNull MRGServiceParams options) {
        MRGSLog.function();

        isDebuggable = options.isDebuggable();
        isCrashReportEnabled = options.isCrashReportEnabled();
        isTestDevice = options.isTestDevice();
        utmSource = options.getUtmSource();

        //Включаем Exceptions если у нас дебаг-мод
        MRGSReflection.THROW_EXCEPTIONS = isDebuggable;
    }

    /**
     * Sends the install source once, until a Tracking reply with the VENDOR mark sets
     * MRGSIsSourceSent. An explicit utmSource option wins; otherwise the source is looked up in
     * the other package.
     */
    private void trackSource(Context context) {
        if (!MRGS.getUserDefaults("MRGSIsSourceSent", false)) {
            String utm_source = null;
            if (MRGSStringUtils.isNotEmpty(utmSource)) {
                utm_source = utmSource;
            } else {
                try {
                    final Context otherContext = context.createPackageContext(SOURCE_APP_PACKAGE_NAME, Context.CONTEXT_RESTRICTED);
                    final String key = context.getPackageName();
                    // The resource looked up is a string named after this app's package.
                    // getIdentifier returns 0 when no such string exists, and then no source is
                    // sent.
                    int id = otherContext.getResources().getIdentifier(key, "string", otherContext.getPackageName());
                    if (id > 0) {
                        utm_source = otherContext.getResources().getString(id);
                    }
                } catch (final PackageManager.NameNotFoundException e) {
                    MRGSLog.d(String.format("Could not find source app %s", SOURCE_APP_PACKAGE_NAME));
                }
            }

            // The VENDOR flag lets uploadFinished tell this request apart from a referrer request.
            // The source is also saved and handed to the broadcast receiver.
            if (utm_source != null && utm_source.length() > 0) {
                //Отсылаем запрос на Tracking
                final MRGSMap request = new MRGSMap();
                request.put("GET", new MRGSMap("action", "Tracking"));
                request.put("POST", new MRGSMap("tracking", new MRGSMap("utm_source", utm_source)));
                request.put("SENDING_PARAMS", (new MRGSMap("SEND_NOW", true)).addObject("VENDOR", true));
                MRGSTransferManager.addToSendingBuffer(request);

                MRGS.setUserDefaults("MRGSUtmSource", utm_source);
                MRGSBroadcastReceiver.onVendorReceive(context, utm_source);
            }
        }
    }

    /**
     * Cancels the delayed initial update if it is pending; the check, lock, and check again means
     * only one caller removes it. It then starts or stops tracking based on the latest remote
     * config, and tracking starts when no config has been loaded yet.
     */
    private void updateInAppPurchaseTracker() {
        if (postponeInAppPurchaseTrackerUpdate != null) {
            synchronized (this) {
                if (postponeInAppPurchaseTrackerUpdate != null) {
                    handler.removeCallbacks(postponeInAppPurchaseTrackerUpdate);
                    postponeInAppPurchaseTrackerUpdate = null;
                }
            }
        }

        InAppPurchaseTracker inAppTracker = inAppPurchaseTracker;
        if (inAppTracker != null) {
            // Stop tracking when the latest remote config disables auto tracking
            MRGSConfig config = MRGSRemoteConfig.getInstance().getLatestConfig();
            if (config != null && config.isAutoTrackingDisabled()) {
                inAppTracker.stopTracking();
            } else {
                inAppTracker.startTracking();
            }
        }
    }
}
