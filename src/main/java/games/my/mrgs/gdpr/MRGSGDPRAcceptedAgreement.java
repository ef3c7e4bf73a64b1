package games.my.mrgs.gdpr;

import androidx.annotation.NonNull;

/**
 * The agreement that the user accepted.
 */
public interface MRGSGDPRAcceptedAgreement {
    int getVersion();

    long getAgreementTime();

    boolean isAdvertisingAccepted();

    @NonNull
    String getPublisher();

    @NonNull
    String getGdprHash();
}
