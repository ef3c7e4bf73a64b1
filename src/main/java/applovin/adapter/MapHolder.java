package applovin.adapter;

import java.util.HashMap;

/**
 * Wraps a single HashMap. The field is final, but the map itself stays mutable.
 */
public final class MapHolder {

    public final HashMap map = new HashMap();

}
