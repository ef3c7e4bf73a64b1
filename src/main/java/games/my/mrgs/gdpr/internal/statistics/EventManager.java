package games.my.mrgs.gdpr.internal.statistics;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * The agreement statistics: the open and accept events, and the resend of those kept unsent.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface EventManager {
    void resendUnsentEvents();

    void sendAcceptAgreementEvent(@NonNull String domain, int agreementVersion, @NonNull String country, boolean sendEmail);

    void sendOpenAgreementEvent(@NonNull String domain, int version);
}
