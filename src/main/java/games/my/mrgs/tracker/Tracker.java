/*
 * Collects analytics events, batches them in memory per server endpoint and uploads them through
 * the service API. Each public track method checks its input, picks an endpoint and builds a JSON
 * body. A background task passes that body to EventEnrichment, whose callback calls recordEvent.
 * recordEvent drops oversize bodies, appends to that endpoint's queue and calls flushIfNeed, which
 * flushes once a queue holds 20 events or a minute (60 in MRGS.timeUnix terms) has passed since
 * the last send. flush uploads every non-empty queue in byte-limited chunks and empties it. All of
 * this runs under the lock of the events map, and qualifying stat events are also passed to an
 * optional listener on the UI thread.
 */
package games.my.mrgs.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSAppsflyerMetricsDispatcher;
import games.my.mrgs.internal.MRGSFirebaseAnalyticsDispatcher;
import games.my.mrgs.internal.TransferManager;
import games.my.mrgs.internal.utils.JsonUtilsKt;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class Tracker {

    public static final String AD_LOADED_EVENT_NAME = "mrgs_ad_loaded_revenue_event";

    public static final String AD_REVENUE_EVENT_NAME = "mrgs_ad_revenue_event";

    private static final String CUSTOM_EVENT_NAME = "mrgs_custom_endpoint";

    private static final String DEFAULT_EVENT_ENDPOINT = "event/custom/";

    private static final String EXPOSED_EVENT_PREFIX = "mrgs_";

    private static final String IRON_SOURCE_ERROR_EVENT_NAME = "mrgs_iron_source_error";

    /**
     * 128 * 1024 - 2 = 131070 bytes. canSendEvent holds each single event under this limit, and
     * sendSafety holds each uploaded chunk under it.
     */
    private static final int MAX_EVENTS_BODY_BYTES_SIZE = 128 * 1024 - 2;

    /**
     * A queue for one endpoint is flushed as soon as it reaches this many events.
     */
    private static final int MAX_SIZE_TO_SENDING = 20;

    /**
     * 60, compared against MRGS.timeUnix() minus lastSentTime in flushIfNeed.
     */
    private static final int MAX_TIME_TO_SENDING = (int) TimeUnit.MINUTES.toSeconds(1);

    private static final String PARAM_ENDPOINT_NAME = "mrgs_endpoint";

    private static final String PARAM_EVENT_NAME = "eventName";

    private static final String PARAM_STAT_CUSTOM_PARAMS = "customParams";

    private static final String PARAM_STAT_EVENT_NAME = "customString1";

    private static final String REC_SYS_EVENT_NAME = "mrgs_recsys_event";

    private static final String STAT_EVENT_NAME = "mrgs:stat";

    private static final String TAG = "MRGSTracker";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built Tracker.
     */
    @Nullable
    private static volatile Tracker instance;

    /**
     * Queued event bodies, keyed by the endpoint after fixEndpoint normalization. Its monitor also
     * guards lastSentTime and every queue change. flush clears the lists but keeps their keys.
     */
    private final Map<String, List<JSONObject>> events = new HashMap<>();

    /**
     * Fixed routes for known event names. Any other name is routed by the remaining rules in
     * getEndpoint.
     */
    private final Map<String, String> endpointsMap = new HashMap<>();

    /**
     * Default parameters merged into every trackEvent(String, Map) body. They are replaced as a
     * whole by setDefaultEventParameters and guarded by their own monitor.
     */
    private final Map<String, Object> extraParams = new HashMap<>();

    /**
     * Set for the duration of a flush so that a second flush, whether concurrent or re-entered
     * from the same thread, returns at once.
     */
    private final AtomicBoolean isFlushRunning = new AtomicBoolean(false);

    /**
     * Starts at 0, so the first event recorded after initialization passes the time check and
     * flushes at once.
     */
    private long lastSentTime = 0L;

    @Nullable
    private volatile BiConsumer<String, Map<String, Object>> statEventListener;

    /**
     * Several diagnostic names share "event/stat/", so their bodies are queued together with
     * mrgs:stat events.
     */
    Tracker() {
        endpointsMap.put("mrgs_chat_message", "event/chat/add/");
        endpointsMap.put("mrgs_agreement_accepted", "event/agreementAcceptance/");
        endpointsMap.put(IRON_SOURCE_ERROR_EVENT_NAME, "event/ironsourceError/");
        endpointsMap.put(REC_SYS_EVENT_NAME, "event/recsys/ingame/");
        endpointsMap.put(AD_REVENUE_EVENT_NAME, "event/adRevenue/");
        endpointsMap.put(AD_LOADED_EVENT_NAME, "event/loadedAdRevenue/");
        endpointsMap.put("advertising_tracking_error", "event/stat/");
        endpointsMap.put("mrgs_sdk_self_diagnostic", "event/stat/");
        endpointsMap.put("notificationTrackingError", "event/stat/");
        endpointsMap.put(STAT_EVENT_NAME, "event/stat/");
    }

    /**
     * Measures the body as its UTF-8 JSON text. Over 131070 bytes, or any error while measuring,
     * means the event is logged and dropped.
     */
    private boolean canSendEvent(@NonNull JSONObject event) {
        try {
            if (TrackerUtils.getEventSize(event) > MAX_EVENTS_BODY_BYTES_SIZE) {
                MRGSLog.vp(TAG + " trackEvent, couldn't send event, case event size over 128kb");
                MRGSLog.vp(TAG + " trackEvent, didn't send event: " + event);
                return false;
            }
        } catch (Throwable error) {
            MRGSLog.vp(TAG + " trackEvent, couldn't send event, cause: " + error);
            return false;
        }
        return true;
    }

    @Nullable
    private String getEndpoint(@NonNull String eventName, @Nullable Map<String, Object> params) {
        if (endpointsMap.containsKey(eventName)) {
            return endpointsMap.get(eventName);
        }

        if (eventName.equals(CUSTOM_EVENT_NAME) && params != null) {
            Object endpoint = params.get(PARAM_ENDPOINT_NAME);
            if (endpoint instanceof String) {
                return (String) endpoint;
            }
            return null;
        }

        return DEFAULT_EVENT_ENDPOINT;
    }

    @NonNull
    public static Tracker getInstance() {
        // Reads the volatile field once into a local, so the common path after creation takes no
        // lock.
        Tracker localRef = instance;
        if (localRef == null) {
            synchronized (Tracker.class) {
                localRef = instance;
                if (localRef == null) {
                    instance = localRef = new Tracker();
                }
            }
        }

        return localRef;
    }

    /**
     * Only mrgs:stat events whose customString1 is a String starting with "mrgs_" reach the
     * listener. For example, a trackStat("mrgs_boot", …) call qualifies, while "boot" does not.
     */
    private void notifyStatEventListener(@NonNull String eventName, @NonNull JSONObject fullEventParams) {
        if (!STAT_EVENT_NAME.equals(eventName)) {
            return;
        }

        final BiConsumer<String, Map<String, Object>> listener = statEventListener;
        if (listener == null) {
            return;
        }

        Object statEventNameValue = fullEventParams.opt(PARAM_STAT_EVENT_NAME);
        if (!(statEventNameValue instanceof String)) {
            return;
        }

        final String statEventName = (String) statEventNameValue;
        if (!statEventName.startsWith(EXPOSED_EVENT_PREFIX)) {
            return;
        }

        // The listener receives a map without the customString1 key. Its name is passed as the
        // first argument instead.
        final Map<String, Object> map = JsonUtilsKt.toMap(fullEventParams);
        map.remove(PARAM_STAT_EVENT_NAME);

        // Custom params are stored as a JSON string; merge their entries into the map directly.
        Object customParamsValue = map.remove(PARAM_STAT_CUSTOM_PARAMS);
        // If customParams holds a JSON object string, its keys become top-level entries and
        // overwrite entries with the same name. Text that does not parse is logged, and that part
        // is lost.
        if (customParamsValue instanceof String) {
            final String customParamsStr = (String) customParamsValue;
            try {
                JSONObject customParamsJson = new JSONObject(customParamsStr);
                Map<String, Object> customParamsMap = JsonUtilsKt.toMap(customParamsJson);
                map.putAll(customParamsMap);
            } catch (JSONException e) {
                MRGSLog.error(TAG + " notifyStatEventListener, failed to parse customParams, cause: " + e);
            }
        }

        // The listener runs on the UI thread. Any exception it throws is logged, so it never
        // reaches the tracker.
        ThreadUtils.runOnUiThread(() -> {
            try {
                listener.accept(statEventName, map);
            } catch (Throwable throwable) {
                MRGSLog.error(TAG + " statEventListener threw an exception: ", throwable);
            }
        });
    }

    /**
     * Target of the enrichment callbacks. Size checking happens outside the lock, and queueing
     * happens inside it.
     */
    private void recordEvent(@NonNull String endpoint, @NonNull JSONObject data) {
        if (!canSendEvent(data)) {
            return;
        }

        List<JSONObject> eventList;
        synchronized (events) {
            // Normalizing inside the lock makes "event/stat" and "/event/stat/" share one queue.
            endpoint = TrackerUtils.fixEndpoint(endpoint);
            eventList = events.get(endpoint);
            if (eventList == null) {
                events.put(endpoint, eventList = new ArrayList<>());
            }
            eventList.add(data);

            // Called while holding the events monitor. If it leads to flush, flush re-enters the
            // same monitor on this thread, which Java allows.
            flushIfNeed(eventList);
        }
    }

    /**
     * Splits the queue into chunks that each stay within 131070 bytes and issues one events()
     * request per chunk.
     */
    private void sendSafety(@NonNull String endpoint, List<JSONObject> eventList) {
        final List<List<JSONObject>> separateEventList = TrackerUtils.separateEventsByBytes(eventList, MAX_EVENTS_BODY_BYTES_SIZE);
        for (List<JSONObject> list : separateEventList) {
            TransferManager.serviceApi().events(endpoint, list);
        }
    }

    /**
     * Does nothing before MRGService is initialized. In that case lastSentTime stays unchanged, so
     * every later recordEvent tries again.
     */
    public void flush() {
        MRGSLog.function();

        if (!MRGService.getInstance().isInitialized()) {
            return;
        }
        // compareAndSet lets exactly one caller through. The others return without waiting for the
        // flush in progress.
        if (!isFlushRunning.compareAndSet(false, true)) {
            return;
        }

        synchronized (events) {
            // Updated even when every queue is empty, which restarts the one-minute timer.
            lastSentTime = MRGS.timeUnix();

            final Collection<List<JSONObject>> values = events.values();
            if (values.isEmpty()) {
                isFlushRunning.set(false);
                return;
            }

            for (Map.Entry<String, List<JSONObject>> entry : events.entrySet()) {
                final List<JSONObject> eventList = entry.getValue();
                if (eventList.isEmpty()) {
                    continue;
                }

                sendSafety(entry.getKey(), eventList);
                // The list is cleared right after it is handed to the service API. Queued events
                // are not kept here for a retry.
                eventList.clear();
            }
        }

        isFlushRunning.set(false);
    }

    /**
     * With no list, only the time condition in the private overload can trigger a flush.
     */
    public void flushIfNeed() {
        flushIfNeed(null);
    }

    /**
     * Replaces all defaults rather than merging. An empty map removes them.
     */
    public void setDefaultEventParameters(@NonNull Map<String, Object> parameters) {
        MRGSLog.d("Setup default event parameters: " + parameters);
        synchronized (extraParams) {
            extraParams.clear();
            extraParams.putAll(parameters);
        }
    }

    public void setOnStatEventListener(@Nullable BiConsumer<String, Map<String, Object>> listener) {
        statEventListener = listener;
    }

    /**
     * Validates, then builds the body. Known description keys are renamed (auction_id to
     * auctionId, ad_unit to adUnit, ad_type to adType, ad_unit_name to adUnitName). All other
     * entries are packed into one customParams JSON string. Runs on the calling thread;
     * trackAdRevenue calls it from a background task.
     */
    public void trackAdEvent(@NonNull String adEvent,
                             @NonNull String monetizationNetwork,
                             @NonNull String mediationNetwork,
                             @NonNull String currency,
                             double revenue,
                             @Nullable Map<String, String> optAdDescription
    ) {
        // With null params, a name missing from the fixed map resolves to "event/custom/".
        String endpoint = getEndpoint(adEvent, null);
        if (MRGSStringUtils.isEmpty(endpoint)) {
            MRGSLog.d(TAG + " trackAdRevenue failed, cause no endpoint. Skipping.");
            return;
        }

        if (MRGSStringUtils.isEmpty(monetizationNetwork)) {
            MRGSLog.d(TAG + " trackAdRevenue failed, cause: monetizationNetwork cannot be null or empty.");
            return;
        }

        if (MRGSStringUtils.isEmpty(mediationNetwork)) {
            MRGSLog.d(TAG + " trackAdRevenue failed, cause: mediationNetwork cannot be null or empty.");
            return;
        }

        if (MRGSStringUtils.isEmpty(currency)) {
            MRGSLog.d(TAG + " trackAdRevenue failed, cause: currencyCode cannot be null or empty.");
            return;
        }

        try {
            JSONObject eventData = new JSONObject();
            eventData.put("monetizationNetwork", monetizationNetwork);
            eventData.put("mediationNetwork", mediationNetwork);
            eventData.put("eventRevenueCurrency", currency);
            eventData.put("eventRevenue", revenue);

            if (optAdDescription != null && !optAdDescription.isEmpty()) {
                // Works on a copy, so the remove calls never change the caller's map.
                Map<String, String> localAdDescription = new HashMap<>(optAdDescription);

                // putOpt skips a null value, so an absent key adds no field.
                eventData.putOpt("auctionId", localAdDescription.remove("auction_id"));
                eventData.putOpt("adUnit", localAdDescription.remove("ad_unit"));
                eventData.putOpt("adType", localAdDescription.remove("ad_type"));
                eventData.putOpt("adUnitName", localAdDescription.remove("ad_unit_name"));

                if (!localAdDescription.isEmpty()) {
                    JSONObject customParams = new JSONObject(localAdDescription);
                    eventData.put("customParams", customParams.toString());
                }
            }

            EventEnrichment.enrich(eventData, jsonObject -> recordEvent(endpoint, jsonObject));
        } catch (JSONException error) {
            MRGSLog.error(TAG + " trackAdRevenue failed failed, cause: " + error);
        }
    }

    /**
     * Checks the three strings on the calling thread. It then, in one background task, sends the
     * same revenue to the AppsFlyer and Firebase dispatchers and queues mrgs_ad_revenue_event,
     * which goes to "event/adRevenue/".
     */
    public void trackAdRevenue(@NonNull String monetizationNetwork,
                               @NonNull String mediationNetwork,
                               @NonNull String currency,
                               double revenue,
                               @Nullable Map<String, String> optAdDescription
    ) {
        if (MRGSStringUtils.isEmpty(monetizationNetwork)) {
            MRGSLog.d(TAG + " trackAdRevenue failed, cause: monetizationNetwork cannot be null or empty.");
            return;
        }

        if (MRGSStringUtils.isEmpty(mediationNetwork)) {
            MRGSLog.d(TAG + " trackAdRevenue failed, cause: mediationNetwork cannot be null or empty.");
            return;
        }

        if (MRGSStringUtils.isEmpty(currency)) {
            MRGSLog.d(TAG + " trackAdRevenue failed, cause: currencyCode cannot be null or empty.");
            return;
        }

        ThreadUtils.invokeInBackground(() -> {
            MRGSAppsflyerMetricsDispatcher.dispatchAdRevenue(monetizationNetwork, mediationNetwork, currency, revenue, optAdDescription);
            MRGSFirebaseAnalyticsDispatcher.INSTANCE.dispatchAdRevenue(monetizationNetwork, mediationNetwork, currency, revenue, optAdDescription);
            trackAdEvent(AD_REVENUE_EVENT_NAME, monetizationNetwork, mediationNetwork, currency, revenue, optAdDescription);
        });
    }

    public void trackEvent(@NonNull MRGSTrackerEvent event) {
        MRGSLog.vp(TAG + " trackEvent: " + event);
        // Guards against a null argument despite the annotation. A null event is logged and
        // ignored.
        if (event == null) {
            MRGSLog.d(TAG + " trackEvent, failed: event cannot be null");
            return;
        }

        if (MRGSStringUtils.isEmpty(event.endpoint)) {
            MRGSLog.d(TAG + " trackEvent, failed: event's endpoint cannot be null or empty");
            return;
        }

        ThreadUtils.invokeInBackground(() -> {
            try {
                String endpoint = event.endpoint;
                // Serialization happens on the background thread. A JSONException there is logged,
                // and the event is dropped.
                JSONObject eventData = event.toJson();

                EventEnrichment.enrich(eventData, jsonObject -> recordEvent(endpoint, jsonObject));
            } catch (JSONException e) {
                MRGSLog.error(TAG + " trackEvent(MRGSTrackerEvent) failed, cause: " + e);
            }
        });
    }

    /**
     * Resolves the endpoint on the calling thread using a copy of params, so later changes to the
     * caller's map do not affect this event.
     */
    public void trackEvent(@NonNull String eventName, @Nullable Map<String, Object> params) {
        MRGSLog.d(TAG + " trackEvent: " + eventName + ", with params: " + params);
        final Map<String, Object> copyParams = params != null ? new HashMap<>(params) : null;
        final String endpoint = getEndpoint(eventName, copyParams);
        if (MRGSStringUtils.isEmpty(endpoint)) {
            MRGSLog.d("Received custom endpoint event with no endpoint. Skipping.");
            return;
        }

        ThreadUtils.invokeInBackground(() -> {
            final Map<String, Object> fullParamsMap = new HashMap<>();
            // Only the generic "event/custom/" route carries the name in the body as eventName.
            // Named routes imply the event type through their endpoint.
            if (endpoint.equals(DEFAULT_EVENT_ENDPOINT)) {
                fullParamsMap.put(PARAM_EVENT_NAME, eventName);
            }

            synchronized (extraParams) {
                if (!extraParams.isEmpty()) {
                    fullParamsMap.putAll(extraParams);
                }
            }

            // Later putAll calls override earlier ones: caller params override defaults, and both
            // can replace eventName.
            if (copyParams != null && !copyParams.isEmpty()) {
                fullParamsMap.putAll(copyParams);
            }

            JSONObject eventData = new JSONObject(fullParamsMap);
            // The enriched body is queued first and then offered to the stat listener.
            EventEnrichment.enrich(eventData, fullParamsJson -> {
                recordEvent(endpoint, fullParamsJson);
                notifyStatEventListener(eventName, fullParamsJson);
            });
        });
    }

    /**
     * Stamps the update time on the caller's object before the background task serializes it.
     * Profiles go to "event/custom/profile/".
     */
    public void trackProfile(@NonNull MRGSTrackerProfile profile) {
        MRGSLog.d(TAG + " trackProfile: " + profile);
        Preconditions.checkNotNull(profile, "profile cannot be null");

        profile.setUpdateTime(MRGS.timeUnix());
        ThreadUtils.invokeInBackground(() -> {
            try {
                JSONObject eventData = profile.toJson();
                recordEvent(DEFAULT_EVENT_ENDPOINT + "profile/", eventData);
            } catch (JSONException e) {
                MRGSLog.error(TAG + " trackProfile(MRGSTrackerProfile) failed, cause: " + e);
            }
        });
    }

    /**
     * Packs a stat into an mrgs:stat event: the name goes under customString1 and the custom
     * params go under customParams as one JSON string. The event is then routed through trackEvent
     * to "event/stat/".
     */
    public void trackStat(@NonNull String statName, @Nullable Map<String, Object> customParams) {
        boolean nameIsEmpty = MRGSStringUtils.isEmpty(statName);
        boolean paramsIsEmpty = customParams == null || customParams.isEmpty();
        // Throws only when both the name and the params are empty. Either one alone is enough.
        if (nameIsEmpty && paramsIsEmpty) {
            throw new IllegalArgumentException("This request doesn't make any sense");
        }

        Map<String, Object> statParamsMap = new HashMap<>();
        if (!nameIsEmpty) {
            statParamsMap.put(PARAM_STAT_EVENT_NAME, statName);
        }

        if (customParams != null && !customParams.isEmpty()) {
            JSONObject customParamsJson = new JSONObject(customParams);
            statParamsMap.put(PARAM_STAT_CUSTOM_PARAMS, customParamsJson.toString());
        }

        trackEvent(STAT_EVENT_NAME, statParamsMap);
    }

    /**
     * Requires a current user id from MRGSUsers. Without one, the profile is logged and dropped.
     * The id and time are written into the caller's object.
     */
    public void trackUserProfile(@NonNull MRGSTrackerUserProfile profile) {
        MRGSLog.d(TAG + " trackUserProfile: " + profile);
        if (profile == null) {
            MRGSLog.d(TAG + " trackUserProfile, failed: profile cannot be null");
            return;
        }

        String userId = MRGSUsers.getInstance().getCurrentUserId();
        if (MRGSStringUtils.isEmpty(userId)) {
            MRGSLog.d(TAG + " trackUserProfile, failed: user id wasn't set with MRGSUsers");
            return;
        }

        profile.setUserId(userId);
        profile.setUpdateTime(MRGS.timeUnix());
        ThreadUtils.invokeInBackground(() -> {
            try {
                JSONObject eventData = profile.toJson();
                recordEvent(DEFAULT_EVENT_ENDPOINT + "profile/", eventData);
            } catch (JSONException e) {
                MRGSLog.error(TAG + " trackUserProfile(MRGSTrackerUserProfile) failed, cause: " + e);
            }
        });
    }

    /**
     * Flushes when the given queue has at least 20 events, or when timeUnix is at least
     * lastSentTime + 60. For example, with lastSentTime 1000, a call at 1060 flushes, while a call
     * at 1059 with 5 queued events does not.
     */
    private void flushIfNeed(@Nullable List<JSONObject> events) {
        synchronized (this.events) {
            if ((events != null && events.size() >= MAX_SIZE_TO_SENDING)
                    || MRGS.timeUnix() >= (lastSentTime + MAX_TIME_TO_SENDING)
            ) {
                flush();
            }
        }
    }
}
