package games.my.mrgs.gdpr.internal.statistics.events;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * The event of an accepted agreement (action "mrgsgdpr").
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AcceptedAgreementEvent extends Event {
    private AcceptedAgreementEvent() {
        super("mrgsgdpr");
    }

    @NonNull
    public static Builder builder() {
        return new Builder(new AcceptedAgreementEvent());
    }

    /**
     * Adds to the given event, as the device ids are added to a kept one before it is sent.
     */
    @NonNull
    public static Builder builder(@NonNull Event event) {
        return new Builder(event);
    }
}
