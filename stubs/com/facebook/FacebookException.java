// Stand-in for the Facebook SDK's error (its sign-in and cloud-gaming services are not here).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
