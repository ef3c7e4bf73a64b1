/*
 * Converts between JSON text or org.json objects and the library's MRGSMap and MRGSList
 * containers. Parsing goes from a string through JSONObject or JSONArray into toMap or toList.
 * Those recurse through fromJson, so nested objects and arrays become nested maps and lists, and
 * JSON null becomes Java null. Serialising runs the other way through _createJSON. The
 * string-level methods log errors and return null, while the object-level methods pass
 * JSONException on.
 */
package games.my.mrgs.utils;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Методы для упрощения создания массивов и словарей.
 */
public class MRGSJson {

    private static final String _logTag = "MRGService";

    /**
     * Parse errors are caught inside _listWithString, so an invalid string returns null by that
     * route rather than through the catch here.
     */
    @Nullable
    public static MRGSList listWithString(String json) {

        try {

            return _listWithString(json);

        }
        catch (IOException e) {

            MRGSLog.error("Error create list from json string");

            Log.e(_logTag, e.getMessage(), e);

            return null;

        }

    }

    /**
     * Returns null for empty input and for text that is not a JSON object; nested values are
     * converted as in fromJson.
     */
    public static MRGSMap mapWithString(String json) {

        MRGSMap retval = null;

        if (MRGSStringUtils.isEmpty(json)) {

            return retval;

        }

        try {

            retval = _mapWithString(json);

        }
        catch (IOException e) {

            MRGSLog.error("Error create map from json string");

            Log.e(_logTag, e.getMessage(), e);

        }

        return retval;

    }

    /**
     * Converts the list recursively with _createJSON and returns its compact JSON text, or null if
     * org.json raises JSONException while building it.
     */
    public static String stringWithList(MRGSList list) {

        try {

            return _createJSON(list).toString();

        }
        catch (JSONException e) {

            MRGSLog.error("Error create JSON string");

            Log.e(_logTag, e.getMessage(), e);

            return null;

        }

    }

    /**
     * Same as stringWithList for maps; keys are turned into strings with toString.
     */
    public static String stringWithMap(MRGSMap map) {

        try {

            return _createJSON(map).toString();

        }
        catch (JSONException e) {

            MRGSLog.error("Error create JSON string");

            Log.e(_logTag, e.getMessage(), e);

            return null;

        }

    }

    /**
     * Copies elements in order, converting each through fromJson.
     */
    public static MRGSList toList(JSONArray array) throws JSONException {

        MRGSList retval = new MRGSList();

        for (int i = 0; i < array.length(); i++) {

            retval.add(fromJson(array.get(i)));

        }

        return retval;

    }

    /**
     * Walks the object's own key iterator and converts each value through fromJson.
     */
    public static MRGSMap toMap(JSONObject jsonObj) throws JSONException {

        MRGSMap retval = new MRGSMap();

        Iterator<String> keys = jsonObj.keys();

        while (keys.hasNext()) {

            String key = keys.next();

            retval.put(key, fromJson(jsonObj.get(key)));

        }

        return retval;

    }

    /**
     * Same as toMap but fills a plain HashMap; nested values still become MRGSMap and MRGSList.
     */
    public static Map<String, Object> toHashMap(JSONObject jsonObj) throws JSONException {

        Map<String, Object> retval = new HashMap<>();

        Iterator<String> keys = jsonObj.keys();

        while (keys.hasNext()) {

            String key = keys.next();

            retval.put(key, fromJson(jsonObj.get(key)));

        }

        return retval;

    }

    /**
     * Values of a Map are converted recursively, but elements of an Iterable are put into the
     * array unchanged. Anything else, null included, is returned as is. So a Map holding a List
     * becomes a JSONObject with a JSONArray, while a Map inside a List stays a Map.
     */
    public static Object toJSON(Object object) throws JSONException {

        if (object instanceof Map) {

            JSONObject json = new JSONObject();

            final Map<?, ?> map = (Map<?, ?>)object;

            for (Object key : map.keySet()) {

                json.put(key.toString(), toJSON(map.get(key)));

            }

            return json;

        }

        if (object instanceof Iterable) {

            final JSONArray json = new JSONArray();

            for (Object value : ((Iterable<?>) object)) {

                json.put(value);

            }

            return json;

        }

        return object;

    }

    /**
     * Throws JSONException when key is missing or does not hold an object.
     */
    public static MRGSMap getMap(JSONObject json, String key) throws JSONException {

        return toMap(json.getJSONObject(key));

    }

    /**
     * names() is null for an object with no keys, so this is true only for {}.
     */
    public static boolean isEmptyObject(JSONObject object) {
        return object.names() == null;
    }

    /**
     * Returns the value mapped by {@code name} if it exists, coercing it if
     * necessary, or the empty string if no such mapping exists.
     */
    @NonNull
    public static String optString(@NonNull JSONObject object, @Nullable String name) {
        return optString(object, name, "");
    }

    /**
     * Returns the value mapped by {@code name} if it exists, coercing it if
     * necessary, or {@code fallback} if no such mapping exists.
     */
    @NonNull
    public static String optString(@NonNull JSONObject object, @Nullable String name, @NonNull String fallback) {
        // isNull is true both when name is missing and when it maps to JSON null, so {"a":null}
        // gives fallback instead of the text "null". Other values, such as numbers, are coerced to
        // strings.
        return object.isNull(name) ? fallback : object.optString(name, fallback);
    }

    //
    // Private members
    //

    private static Object _createJSON(Object object) throws JSONException {

        // Only MRGSMap and MRGSList are walked; any other value is handed to org.json unchanged.
        if (object instanceof MRGSMap) {

            JSONObject json = new JSONObject();

            final MRGSMap map = (MRGSMap)object;

            for (Object key : map.keySet()) {

                Object item = _createJSON(map.get(key));
                json.put(key.toString(), item);

            }

            return json;

        }

        if (object instanceof MRGSList) {

            JSONArray json = new JSONArray();

            final MRGSList items = (MRGSList)object;

            for (Object item : items) {

                json.put(_createJSON(item));

            }

            return json;

        }

        return object;

    }

    /**
     * JSONObject.NULL is mapped to Java null so converted containers never hold the sentinel;
     * strings, numbers and booleans pass through.
     */
    private static Object fromJson(Object json) throws JSONException {

        if (json == JSONObject.NULL) {

            return null;

        }
        else if(json instanceof JSONObject) {

            return toMap((JSONObject)json);

        }
        else if(json instanceof JSONArray) {

            return toList((JSONArray)json);

        }

        return json;

    }

    /**
     * JSON errors are logged here and give null instead of propagating.
     */
    private static MRGSList _listWithString(String json) throws IOException {

        MRGSList retval = null;

        try {

            retval = toList(new JSONArray(json));

        }
        catch (JSONException e) {

            Log.e(_logTag, e.getMessage(), e);

        }

        return retval;

    }

    private static MRGSMap _mapWithString(String string) throws IOException {

        MRGSMap retval = null;

        try {

            retval = toMap(new JSONObject(string));

        }
        catch (JSONException e) {

            Log.e(_logTag, e.getMessage(), e);

        }

        return retval;

    }

}
