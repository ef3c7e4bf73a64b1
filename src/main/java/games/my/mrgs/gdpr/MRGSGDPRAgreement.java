package games.my.mrgs.gdpr;

import androidx.annotation.NonNull;

/**
 * The agreement that the compliance info offers the user.
 */
public interface MRGSGDPRAgreement {
    int getVersion();

    long getDate();

    @NonNull
    String getPublisher();

    @NonNull
    MRGSGDPRRegulation getRegulation();
}
