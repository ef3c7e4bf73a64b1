package games.my.mrgs;

import java.util.HashMap;

import games.my.mrgs.utils.MRGSJson;

/**
 * The SDK's dictionary: a HashMap with chainable setters, path lookups and JSON output.
 */
public class MRGSMap extends HashMap<Object, Object> {

    public MRGSMap() {
    }

    public MRGSMap(Object key, Object value) {
        put(key, value);
    }

    public MRGSMap addObject(Object key, Object value) {
        put(key, value);
        return this;
    }

    public void setObject(Object key, Object value) {
        put(key, value);
    }

    public Object valueForKey(Object key) {
        return get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Object key, T defaultValue) {
        Object value = get(key);
        return value != null ? (T) value : defaultValue;
    }

    /**
     * Follows the keys through nested maps; null when a step is missing or is not a map.
     */
    public Object getFromPath(String... path) {
        Object value = this;
        for (String key : path) {
            if (!(value instanceof MRGSMap)) {
                return null;
            }
            value = ((MRGSMap) value).get(key);
        }
        return value;
    }

    public String asJsonString() {
        return MRGSJson.stringWithMap(this);
    }
}
