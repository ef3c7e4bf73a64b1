/*
 * Waits for the device's open UDID asynchronously, then fills the standard fields inside that
 * callback and hands the event to the consumer. Each field goes through putIfAbsent, so values the
 * caller already set take precedence.
 */
package games.my.mrgs.tracker;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.mygames.MyGamesUtils;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds to a tracker event the user, device and app fields that every event carries, as
 * MetricEventEnrichment does for metrics. Keys the event already has are kept. The consumer gets
 * the event once the open UDID is known.
 */
final class EventEnrichment {
    private EventEnrichment() {
    }

    static void enrich(@NonNull final JSONObject event, @NonNull final Consumer<JSONObject> consumer) {
        // enrich returns before any field is added. Filling and the consumer call happen on
        // whichever thread delivers the UDID.
        MRGSDevice.getInstance().getOpenUDID(openUdid -> {
            try {
                // If one put throws, the keys added before it stay in the event and the ones after
                // it are skipped.
                putIfAbsent(event, "eventTime", MRGS.timeUnix());
                putIfAbsent(event, "deviceId", openUdid);
                putIfAbsent(event, "userId", MRGSUsers.getInstance().getCurrentUserId());
                putIfAbsent(event, "mygamesUserId", MyGamesUtils.retrieveUserId());
                putIfAbsent(event, "country", MRGSDevice.getInstance().getCountry());
                putIfAbsent(event, "language", MRGSDevice.getInstance().getLanguage());
                putIfAbsent(event, "appVersion", MRGSApplication.getInstance().getApplicationVersion());
                putIfAbsent(event, "appBuild", MRGSApplication.getInstance().getApplicationBuild());
                putIfAbsent(event, "idfa", DeviceUtils.getAdvertisingId());
                putIfAbsent(event, "idfv", DeviceUtils.getVendorId());
                // The cast requires the running service to be an MRGServiceImpl.
                String appsFlyerId = ((MRGServiceImpl) MRGService.getInstance()).getAppsFlyerId();
                // putOpt would drop a null id but would store an empty one, so this check keeps ""
                // out.
                if (MRGSStringUtils.isNotEmpty(appsFlyerId)) {
                    putIfAbsent(event, "appsflyerId", appsFlyerId);
                }
            } catch (JSONException e) {
                // The error is only logged, and the partly filled event still goes to the
                // consumer.
                MRGSLog.error("MRGSTracker couldn't enrich event, cause: " + e);
            }
            // Runs once per callback, whether or not enrichment failed.
            consumer.accept(event);
        });
    }

    private static void putIfAbsent(@NonNull JSONObject event, @NonNull String key, Object value) throws JSONException {
        if (!event.has(key)) {
            // putOpt skips null values, so, for example, no current user leaves "userId" absent
            // instead of storing null.
            event.putOpt(key, value);
        }
    }
}
