package games.my.mrgs.authentication.internal;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.RestrictTo;

import games.my.mrgs.utils.MRGSStringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL and bundle helpers for parsing auth redirect responses.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Utility {

    /**
     * Falls back to the input unchanged if decoding throws. Java always supports UTF-8, so this
     * path is not expected.
     */
    public static String decodeUrl(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String encodeUrl(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Accepts a Long or a numeric string, for example "3600" gives 3600. A null bundle, a missing
     * key, an unparsable string or any other type gives 0.
     */
    public static long getBundleLong(Bundle b, String key) {
        if (b == null) {
            return 0;
        }
        Object o = b.get(key);
        if (o instanceof Long) {
            return (Long) o;
        } else if (o instanceof String) {
            try {
                return Long.parseLong((String) o);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Fragment pairs are merged after query pairs, so on a duplicate key the fragment wins. For
     * example, "?a=1#a=2" yields a = "2". Keys and values are URL-decoded after splitting.
     */
    public static Bundle parseResponseUri(String u) {
        Uri uri = Uri.parse(u);

        // Copy the key-value pairs from the url response to a bundle
        Bundle b = parseUrlQueryString(uri.getEncodedQuery());
        // Also merge the key-value pairs from the fragment
        b.putAll(parseUrlQueryString(uri.getEncodedFragment()));

        return b;
    }

    /**
     * Parse a URL query and fragment parameters into a key-value bundle.
     *
     * @param query the query string to parse
     * @return a dictionary bundle of keys and values
     */
    private static Bundle parseUrlQueryString(String query) {
        Bundle b = new Bundle();
        if (!MRGSStringUtils.isEmpty(query)) {
            String[] parameters = query.split("&");
            HashMap<String, ArrayList<String>> arrayValues = new HashMap<String, ArrayList<String>>();
            for (String parameter : parameters) {
                // "k=v" gives two parts. "flag" and "key=" give one part, because split drops
                // trailing empties, and are stored as empty strings. A value containing '=' gives
                // three or more parts and the pair is skipped.
                String[] keyValue = parameter.split("=");
                if (keyValue.length == 2) {
                    String key = Uri.decode(keyValue[0]);
                    String value = Uri.decode(keyValue[1]);
                    Matcher matchArray = arrayPattern.matcher(key);
                    // Keys such as "ids[0]" and "ids[1]" are collected in order into a string list
                    // under "ids".
                    if (matchArray.matches()) {
                        String arrayName = matchArray.group(1);
                        ArrayList<String> arrayValue = arrayValues.get(arrayName);
                        if (arrayValue == null) {
                            arrayValue = new ArrayList<String>();
                        }
                        arrayValue.add(value);
                        arrayValues.put(arrayName, arrayValue);
                    } else {
                        b.putString(key, value);
                    }
                } else if (keyValue.length == 1) {
                    b.putString(Uri.decode(keyValue[0]), "");
                }
            }
            if (!arrayValues.isEmpty()) {
                Set<Map.Entry<String, ArrayList<String>>> entrySet = arrayValues.entrySet();
                for (Map.Entry<String, ArrayList<String>> entry : entrySet) {
                    ArrayList<String> value = entry.getValue();
                    b.putStringArrayList(entry.getKey(), value);
                }
            }
        }
        return b;
    }

    // matches array keys like "name[0]"; group 1 is the array name
    private static final Pattern arrayPattern = Pattern.compile("(\\w+)(\\[\\d+\\])");
}
