package games.my.mrgs.age.gate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The user's age range from the store: the legal status, the ids the store gives, the age bounds
 * and the time (epoch milliseconds) of the parent's last approval.
 */
public interface MRGSAgeRangeResponse {
    @NonNull
    MRGSAgeRangeLegalStatus getUserLegalStatus();

    @Nullable
    String getInstallId();

    @Nullable
    String getUserId();

    @Nullable
    Integer getAgeLower();

    @Nullable
    Integer getAgeUpper();

    @Nullable
    Long getMostRecentApprovalDate();
}
