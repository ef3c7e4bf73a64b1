package games.my.mrgs.authentication;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * A sign-in network's access token: the token, its refresh secret and its expiry (unix seconds).
 */
public interface MRGSAccessToken extends Parcelable {

    @NonNull String getAccessToken();

    long getExpirationDate();

    @NonNull List<String> getGrantedScopes();

    @NonNull String getSocialId();

    @Nullable String getTokenSecret();

    @NonNull Map<String, Object> optionalParams();
}
