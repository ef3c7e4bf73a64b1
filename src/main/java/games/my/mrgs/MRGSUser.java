package games.my.mrgs;

import androidx.annotation.NonNull;

/**
 * The current user of the app.
 */
public interface MRGSUser {

    int getLoginTime();

    int getRegistrationTime();

    @NonNull
    String getUserId();

    @NonNull
    MRGSMap toMap();
}
