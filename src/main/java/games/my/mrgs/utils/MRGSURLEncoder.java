/*
 * URL-encodes in form style, so "a b&c" becomes "a+b%26c".
 */
package games.my.mrgs.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes a value as UTF-8; null stays null.
 */
public final class MRGSURLEncoder {

    private MRGSURLEncoder() {
    }

    public static String encodeUTF8(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the unencoded text.
            return value;
        }
    }
}
