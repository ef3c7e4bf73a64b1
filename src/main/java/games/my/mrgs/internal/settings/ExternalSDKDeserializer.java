package games.my.mrgs.internal.settings;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the section of MRGService.xml that sets up the integrated SDKs: each child element, such
 * as {@code <AppsFlyer devKey="..."/>}, gives the SDK's name and its settings (the attributes).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
final class ExternalSDKDeserializer {

    private ExternalSDKDeserializer() {
    }

    @NonNull
    static ExternalSDKDeserializer newInstance() {
        return new ExternalSDKDeserializer();
    }

    /**
     * The parser stands on the section's start tag (or on the root's end tag when there is no
     * section) and is left on the section's end tag.
     */
    @NonNull
    Map<String, JSONObject> deserialize(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException, JSONException {
        Map<String, JSONObject> sdks = new HashMap<>();
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            return sdks;
        }
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            sdks.put(parser.getName(), attributes(parser));
            skipToEnd(parser);
        }
        return sdks;
    }

    /**
     * The attributes of the element at the parser: "true" and "false" as booleans, the rest as
     * text.
     */
    @NonNull
    static JSONObject attributes(@NonNull XmlPullParser parser) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String value = parser.getAttributeValue(i);
            if ("true".equals(value) || "false".equals(value)) {
                json.put(parser.getAttributeName(i), Boolean.parseBoolean(value));
            } else {
                json.put(parser.getAttributeName(i), value);
            }
        }
        return json;
    }

    /**
     * From an element's start tag to its end tag, past any child elements.
     */
    static void skipToEnd(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of MRGService.xml");
            }
        }
    }
}
