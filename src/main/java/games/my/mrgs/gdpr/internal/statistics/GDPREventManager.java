/*
 * Builds GDPR "agreement opened" and "agreement accepted" events and sends them through
 * EventSender. Every send's callback removes events with that action from EventStorage on success,
 * or stores the event on failure, so failures can be retried. Accept events built before the
 * service is initialized are only stored. resendUnsentEvents later replays what is stored, sending
 * accept events ("mrgsgdpr" action) through a device UDID lookup first.
 */
package games.my.mrgs.gdpr.internal.statistics;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGService;
import games.my.mrgs.gdpr.internal.statistics.events.AcceptedAgreementEvent;
import games.my.mrgs.gdpr.internal.statistics.events.Event;
import games.my.mrgs.gdpr.internal.statistics.events.OpenAgreementEvent;
import games.my.mrgs.internal.MRGSIDCache;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class GDPREventManager implements EventManager {
    private static final String TAG = "MRGSGDPR.EventManager";

    private static final String UNKNOWN_APPLICATION = "Unknown MRGS Application";

    /**
     * Set the first time a resend finds stored events and never reset here, so later resend calls
     * do nothing.
     */
    private final AtomicBoolean isEventSent = new AtomicBoolean(false);

    private final EventSender eventSender;
    private final EventStorage storage;

    public GDPREventManager() {
        this(
                new EventSender(),
                new EventStorage(MRGService.getAppContext())
        );
    }

    /**
     * Lets the sender and storage be supplied directly instead of built from the app context.
     */
    GDPREventManager(@NonNull EventSender eventSender, @NonNull EventStorage storage) {
        this.eventSender = eventSender;
        this.storage = storage;
    }

    @Override
    public void resendUnsentEvents() {
        MRGSThreadUtil.invokeInBackground(() -> {
            // Serializes overlapping resend tasks. Sends are asynchronous, so the lock is released
            // as soon as they are handed off.
            synchronized (this) {
                List<Event> unsentEvents = storage.read();
                // The empty check runs first so the flag is not used up when nothing is stored. A
                // first call with empty storage returns without setting the flag, and a later call
                // with two stored events sends both.
                if (unsentEvents.isEmpty() || isEventSent.getAndSet(true)) {
                    return;
                }

                for (Event event : unsentEvents) {
                    // Accept events go back through the UDID lookup, which refills their device id
                    // fields before sending.
                    if ("mrgsgdpr".equals(event.getAction())) {
                        sendAcceptAgreementEvent(event);
                    } else {
                        sendEvent(event);
                    }
                }
            }
        });
    }

    @Override
    public void sendAcceptAgreementEvent(@NonNull String domain, int agreementVersion, @NonNull String country, boolean sendEmail) {
        String applicationName = MRGSApplication.getInstance().getApplicationBundleName();
        // The fallback feeds only the user agent; the app name field reads the bundle name
        // directly.
        if (MRGSStringUtils.isEmpty(applicationName)) {
            applicationName = UNKNOWN_APPLICATION;
        }
        // Dialog is fixed at 1, sendEmail becomes 1 or 0, and the hash is the cached GDPR hash or
        // a newly generated one.
        final Event event = AcceptedAgreementEvent.builder()
                .withAppId(domain)
                .withAppName(MRGSApplication.getInstance().getApplicationBundleName())
                .withAppVersion(MRGSApplication.getInstance().getApplicationVersion())
                .withAgreementVersion(agreementVersion)
                .withCounty(country)
                .withDialog(1)
                .withHash(MRGSIDCache.getGDPRHash().orElse(MRGSIDCache.generateGDRPHash()))
                .withLanguage(Locale.getDefault().getLanguage())
                .withSendEmail(sendEmail ? 1 : 0)
                .withTime(MRGS.timeUnix())
                .withUserAgent(applicationName)
                .build();

        // If the service is not initialized, the event is only stored and waits for
        // resendUnsentEvents.
        if (MRGService.getInstance().isInitialized()) {
            sendAcceptAgreementEvent(event);
        } else {
            Log.d(TAG, "sendUserAcceptedAgreement skipped, cause MRGS is not initialized so we send the event later.");
            // we should store the event
            storage.write(event);
        }
    }

    @Override
    public void sendOpenAgreementEvent(@NonNull String domain, int version) {
        // Open events carry no UDID and are sent at once, whatever the init state.
        Event event = OpenAgreementEvent.builder()
                .withAppId(domain)
                .withAgreementVersion(version)
                .withHash(MRGSIDCache.getGDPRHash().orElse(MRGSIDCache.generateGDRPHash()))
                .build();
        Log.d(TAG, "sendOpenAgreement: " + event);
        sendEvent(event);
    }

    private void sendAcceptAgreementEvent(@NonNull final Event event) {
        // The lookup is callback-based, and the same udid fills both the idfa and open UDID
        // fields.
        MRGSDevice.getInstance().getOpenUDID(udid -> {
            Event updatedEvent = AcceptedAgreementEvent.builder(event)
                    .withIdfa(udid)
                    .withOpenUdid(udid)
                    .build();
            Log.d(TAG, "sendUserAcceptedAgreement: " + event);
            sendEvent(updatedEvent);
        });
    }

    private void sendEvent(@NonNull final Event event) {
        // The callback runs on the UI thread. Success clears every stored event with this action,
        // including a newer one stored under the same action.
        eventSender.sendEvent(event, (success) -> {
            if (success) {
                storage.remove(event);
            } else {
                storage.write(event);
            }
        });
    }
}
