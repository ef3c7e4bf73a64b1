package games.my.mrgs.gdpr.internal.statistics.events;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * The event of an agreement opened in its dialog.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class OpenAgreementEvent extends Event {
    private OpenAgreementEvent() {
        super("mrgsgdpr_open");
    }

    @NonNull
    public static Builder builder() {
        return new Builder(new OpenAgreementEvent());
    }
}
