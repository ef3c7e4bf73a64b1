/*
 * Collects metric events, keeps them in MetricEventStorage and sends them to the service API in
 * batches. addEvent moves work onto a single-thread executor, where it enriches the event, stores
 * it and calls flushIfNeed. flushIfNeed triggers flush once five events are stored or five minutes
 * have passed since the last flush. flush reads and clears storage and sends the device-enriched
 * events to the API's metrics call, while purchase events skip storage and go to the API as soon
 * as the open UDID is known.
 */
package games.my.mrgs.metrics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSRevenue;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.TransferManager;
import games.my.mrgs.internal.api.MRGServiceApi;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.utils.optional.Consumer;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MetricsCenter {

    private static final int MAX_SIZE_TO_SENDING = 5;
    /**
     * 300 seconds, compared with MRGS.timeUnix() values in flushIfNeed.
     */
    private static final int MAX_TIME_TO_SENDING = (int) TimeUnit.MINUTES.toSeconds(5);

    @NonNull
    private final Executor executor;
    @NonNull
    private final MetricEventStorage storage;

    /**
     * Starts at 0, so the first time check in a process passes whenever timeUnix() is at least
     * 300.
     */
    private volatile long lastSentTime = 0;

    private static volatile MetricsCenter instance = null;

    @NonNull
    public static MetricsCenter getInstance() {
        // Double-checked locking on a volatile field; the local copy keeps the common path to one
        // volatile read.
        MetricsCenter localInstance = instance;
        if (localInstance == null) {
            synchronized (MetricsCenter.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MetricsCenter(MRGService.getAppContext());
                }
            }
        }
        return localInstance;
    }

    MetricsCenter(@NonNull Context context) {
        // One thread runs enrichment, storage and flush checks in the order events were submitted,
        // which also keeps storage's worker-thread calls off the caller's thread.
        executor = Executors.newSingleThreadExecutor();
        storage = new MetricEventStorage(context);
    }

    public void addEvent(@NonNull final MetricEvent event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MetricEventEnrichment.enrichBefore(event, new Consumer<MetricEvent>() {
                    @Override
                    public void accept(MetricEvent e) {
                        storage.addEvent(e);
                        flushIfNeed();
                    }
                });
            }
        });
    }

    public void addPurchaseEvent(@NonNull final MRGSRevenue revenue,
                                 @Nullable final String eventUid) throws IllegalStateException {
        final MRGServiceApi api = TransferManager.serviceApi();
        // Fails synchronously on the caller's thread before any value is read or any callback is
        // registered.
        if (api == null) {
            throw new IllegalStateException("MRGService wasn't initialized");
        }

        // Identifiers are captured now on the caller's thread and used later inside the UDID
        // callback; a missing user becomes "".
        String userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
        String country = MRGSDevice.getInstance().getCountry();
        String idfa = DeviceUtils.getAdvertisingId();
        String idfv = DeviceUtils.getVendorId();
        MRGServiceImpl serviceImpl = (MRGServiceImpl) MRGService.getInstance();
        final String appsFlyerId = serviceImpl.getAppsFlyerId();
        MRGSDevice.getInstance().getOpenUDID(new Consumer<String>() {
            @Override
            public void accept(String deviceId) {
                api.customPurchaseEvent(revenue, userId, deviceId,
                        country, idfa, idfv, appsFlyerId, eventUid);
            }
        });
    }

    public void flush() {
        if (MRGService.getInstance().isInitialized()) {
            // Runs only when the service is initialized; otherwise events stay stored and the
            // timer is not reset, so the next flushIfNeed retries at once.
            lastSentTime = MRGS.timeUnix();
            final List<MetricEvent> events = storage.readAndClear();
            if (!events.isEmpty()) {
                // Storage is already emptied at this point, so these events exist only in this
                // list until the UDID callback enriches them and passes them to metrics.
                MetricEventEnrichment.enrichAfter(events, TransferManager.serviceApi()::metrics);
            }
        }
    }

    /**
     * Synchronized so that concurrent checks run one at a time; e.g. with four stored events and a
     * recent flush, adding a fifth makes the count 5 and triggers a flush.
     */
    public synchronized void flushIfNeed() {
        if (storage.getCount() >= MAX_SIZE_TO_SENDING ||
                MRGS.timeUnix() >= (lastSentTime + MAX_TIME_TO_SENDING)) {
            flush();
        }
    }
}
