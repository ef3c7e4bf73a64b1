package games.my.mrgs.gdpr;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The outcome of showAgreement: why it ended and, when the user accepted, the accepted agreement.
 */
public interface MRGSGDRPShowResult {
    @NonNull
    Reason getReason();

    @Nullable
    MRGSGDPRAcceptedAgreement getAcceptedAgreement();

    enum Reason {
        NO_AGREEMENT_UPDATES,
        NOT_COMPLIANT,
        AGREEMENT_ACCEPTED
    }
}
