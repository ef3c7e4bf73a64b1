/*
 * Read-only user record built from a map holding userId, loginTime and registerTime. toMap writes
 * the same three keys back, so a map produced by toMap gives a record with the same values when
 * passed to from.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUser;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSUserImpl implements MRGSUser {

    private final int registrationTime;
    private final int loginTime;
    @NonNull
    private final String userId;

    @VisibleForTesting
    MRGSUserImpl(@NonNull MRGSMap info) {
        // The id is cast directly, so a value that is not a String throws ClassCastException here.
        userId = (String) info.get("userId");
        // A boxed zero is passed as the default to the two-argument get for both timestamps; a
        // stored value that is not an Integer fails the cast.
        Integer defaultTime = 0;
        loginTime = (Integer) info.get("loginTime", defaultTime);
        registrationTime = (Integer) info.get("registerTime", defaultTime);
    }

    @NonNull
    public static MRGSUser from(@NonNull MRGSMap info) {
        return new MRGSUserImpl(info);
    }

    @Override
    public int getLoginTime() {
        return loginTime;
    }

    @Override
    public int getRegistrationTime() {
        return registrationTime;
    }

    @NonNull
    @Override
    public String getUserId() {
        return userId;
    }

    @NonNull
    @Override
    public MRGSMap toMap() {
        // Keys match the ones the constructor reads, with registrationTime stored under
        // registerTime.
        final MRGSMap map = new MRGSMap();
        map.addObject("userId", userId);
        map.addObject("loginTime", loginTime);
        map.addObject("registerTime", registrationTime);
        return map;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSUser{" +
                "userId='" + userId + '\'' +
                ", loginTime=" + loginTime +
                ", registrationTime=" + registrationTime +
                '}';
    }
}
