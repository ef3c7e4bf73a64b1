// Stand-in for the AppLovin SDK's event service (com.applovin.sdk.AppLovinEventService), whose servers can't be
// reached: it keeps the names of the events tracked.
package com.applovin.sdk;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppLovinEventService {
    public final List<String> trackedEvents = new CopyOnWriteArrayList<>();

    public void trackEvent(String eventName, Map<String, String> parameters) {
        trackedEvents.add(eventName);
    }
}
