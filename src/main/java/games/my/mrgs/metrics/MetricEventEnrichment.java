/*
 * Adds context fields to metric events in two stages, each by copying an event into a new builder,
 * adding keys through putOpt (which drops nulls) and building. enrichBefore runs when an event is
 * queued and adds user, country, language and app version data, all read at that moment.
 * enrichAfter runs when stored events are flushed and adds device identifiers, which requires the
 * asynchronous open UDID lookup. Both stages hand their result to a Consumer instead of returning
 * it.
 */
package games.my.mrgs.metrics;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.mygames.MyGamesUtils;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Consumer;

import java.util.ArrayList;
import java.util.List;

final class MetricEventEnrichment {

    private static final String KEY_USER_ID = "userId";
    private static final String KEY_MY_GAMES_USER_ID = "mygamesUserId";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_LANGUAGE = "language";

    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_APP_BUILD = "appBuild";

    private static final String KEY_IDFA = "idfa";
    private static final String KEY_IDFV = "idfv";
    private static final String KEY_DEVICE_ID = "deviceId";

    /**
     * Runs when the open UDID arrives, on whatever thread the callback uses. The consumer gets one
     * list with every event in input order, rebuilt with device ids; eventTime is kept.
     */
    public static void enrichAfter(@NonNull final List<MetricEvent> events,
                            @NonNull final Consumer<List<MetricEvent>> consumer) {
        MRGSDevice.getInstance().getOpenUDID(new Consumer<String>() {
            @Override
            public void accept(String openUdid) {
                // The cast requires MRGService.getInstance() to be an MRGServiceImpl; otherwise it
                // throws inside the callback and the consumer is never called.
                MRGServiceImpl serviceImpl = (MRGServiceImpl) MRGService.getInstance();
                String idfa = DeviceUtils.getAdvertisingId();
                String idfv = DeviceUtils.getVendorId();
                String appsFlyerId = serviceImpl.getAppsFlyerId();
                final List<MetricEvent> out = new ArrayList<>();
                for (MetricEvent e : events) {
                    MetricEvent.Builder b = e.newBuilder()
                            .putOpt(KEY_DEVICE_ID, openUdid)
                            .putOpt(KEY_IDFA, idfa)
                            .putOpt(KEY_IDFV, idfv);
                    // Unlike the other keys, which are skipped only when null, appsflyerId is also
                    // skipped when empty; an empty idfa or idfv string would still be stored.
                    if (MRGSStringUtils.isNotEmpty(appsFlyerId))
                        b.putOpt("appsflyerId", appsFlyerId);
                    out.add(b.build());
                }
                consumer.accept(out);
            }
        });
    }

    public static void enrichBefore(@NonNull MetricEvent event, @NonNull Consumer<MetricEvent> consumer) {
        // Values are taken now, so the stored event reflects the user, locale and app build at the
        // time it was added, not at the time it is sent.
        MetricEvent.Builder builder = event.newBuilder()
                .putOpt(KEY_USER_ID, MRGSUsers.getInstance().getCurrentUserId())
                .putOpt(KEY_MY_GAMES_USER_ID, MyGamesUtils.retrieveUserId())
                .putOpt(KEY_COUNTRY, MRGSDevice.getInstance().getCountry())
                .putOpt(KEY_LANGUAGE, MRGSDevice.getInstance().getLanguage())
                .putOpt(KEY_APP_VERSION, MRGSApplication.getInstance().getApplicationVersion())
                .putOpt(KEY_APP_BUILD, MRGSApplication.getInstance().getApplicationBuild());

        MetricEvent enrichedEvent = builder.build();
        // The consumer runs synchronously on the caller's thread before this method returns; in
        // MetricsCenter that is the executor thread.
        consumer.accept(enrichedEvent);
    }
}
