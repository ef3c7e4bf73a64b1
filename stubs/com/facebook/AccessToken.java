// Stand-in for the Facebook SDK's access token (its sign-in is not here): the current token is the
// one that the host sets; none until then.
package com.facebook;

import java.util.Date;

public class AccessToken {
    private static volatile AccessToken current;
    private final String userId;
    private final Date expires;

    public AccessToken(String userId, Date expires) {
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
