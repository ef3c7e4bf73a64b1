package games.my.mrgs.authentication;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What a login gives the caller: the network, its token and, when known, the user.
 */
public interface MRGSCredentials {

    MRGSAccessToken getAccessToken();

    @NonNull String getSocialId();

    @Nullable MRGSUser getUser();

    @Nullable String getUserId();
}
