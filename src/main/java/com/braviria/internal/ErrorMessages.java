/*
 * Holds the default message text for each error code, filled once when the class loads.
 * AptErrorBase looks a code up here when no message is given, and falls back to "Unknown Exception
 * Code: n" when the code is absent.
 */
package com.braviria.internal;

import java.util.HashMap;

/**
 * Default error messages by error code.
 */
public abstract class ErrorMessages {

    /**
     * Keys are boxed Integer codes, so a lookup must use an Integer; for example, get(2) returns
     * the not-initialized message.
     */
    public static final HashMap messages;

    static {
        HashMap hashMap = new HashMap();
        messages = hashMap;
        hashMap.put(0, "Unknown Error Occurred.");
        hashMap.put(1, "App key is invalid.");
        hashMap.put(2, "Braviria is not initialized. Please call Braviria.initialize() to initialize.");
        hashMap.put(10003, "Unable to play advertisement");
        hashMap.put(10004, "Advertisement failed to download");
        hashMap.put(20005, "Braviria is already playing different ad.");
        hashMap.put(20006, "There is not enough file system size on a device to download assets for an ad.");
        hashMap.put(20007, "Network error. Try again later");
        hashMap.put(20008, "Assets download failed.");
        hashMap.put(10002, "Network permissions not granted. Please check manifest for android.permission.INTERNET and android.permission.ACCESS_NETWORK_STATE");
        hashMap.put(10001, "The SDK minimum version should not be overridden. Will not work as expected.");
        hashMap.put(21, "Out of memory");
        hashMap.put(20009, "Request timeout.");
        hashMap.put(9, "Server returned an unexpected response object or failed to load the downloaded data.");
    }
}
