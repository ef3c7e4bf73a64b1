package games.my.mrgs.internal.settings;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGServiceParams;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the options element of MRGService.xml, such as
 * {@code <options platform="ANDROID" debug="true" crashReports="false"/>}, into MRGServiceParams:
 * each attribute is the parameter of that name ("true" and "false" are switches). The app's id
 * and secret are those the game gave.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
final class OptionsXmlDeserializer {

    @NonNull
    private final String appId;
    @NonNull
    private final String appSecret;

    private OptionsXmlDeserializer(@NonNull String appId, @NonNull String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    @NonNull
    static OptionsXmlDeserializer newInstance(@NonNull String appId, @NonNull String appSecret) {
        return new OptionsXmlDeserializer(appId, appSecret);
    }

    /**
     * The parser stands on the element's start tag and is left on its end tag.
     */
    @NonNull
    MRGServiceParams deserialize(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException, JSONException {
        parser.require(XmlPullParser.START_TAG, null, null);
        JSONObject json = ExternalSDKDeserializer.attributes(parser);
        json.put("appId", appId);
        json.put("appSecret", appSecret);
        ExternalSDKDeserializer.skipToEnd(parser);
        return MRGServiceParams.from(json);
    }
}
