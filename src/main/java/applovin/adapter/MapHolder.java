package applovin.adapter;

import java.util.HashMap;

/**
 * Wraps a single HashMap. The field is final, but the map itself stays mutable.
 */
public final class MapHolder {

    public final HashMap<String, ZoneAdState> map = new HashMap<>();

    /** The same map, under the name the interstitial adapter reads. */
    public HashMap<String, ZoneAdState> getStates() { return map; }
}
