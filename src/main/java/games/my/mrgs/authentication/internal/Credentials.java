/*
 * Mutable holder for one social login's results, exposed through MRGSCredentials. Only the social
 * id is fixed at construction. The user id, access token and user stay null until their setters
 * are called, and the getters return whatever is currently set.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSUser;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class Credentials implements MRGSCredentials {

    private final String socialId;

    /**
     * These three fields have no synchronisation, so a caller that fills them from one thread and
     * reads them from another must order those accesses itself.
     */
    private String userId;
    private MRGSAccessToken accessToken;
    private MRGSUser user;

    public Credentials(@NonNull String socialId) {
        this.socialId = socialId;
    }

    @Override
    public MRGSAccessToken getAccessToken() {
        return accessToken;
    }

    @NonNull
    @Override
    public String getSocialId() {
        return socialId;
    }

    @Override
    public MRGSUser getUser() {
        return user;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    public void setAccessToken(@NonNull MRGSAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void setUser(MRGSUser user) {
        this.user = user;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSCredentials{" +
                "socialId=" + socialId +
                ", userId='" + userId + '\'' +
                ", user=" + user +
                ", accessToken=" + accessToken +
                '}';
    }
}
