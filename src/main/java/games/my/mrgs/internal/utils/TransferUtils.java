/*
 * Converts an HttpRequest into a nested MRGSMap shaped as params -> {GET: action plus query pairs,
 * POST: decoded JSON body}. toMRGSMap drives it: retrieveAction builds an underscore-joined action
 * from the URL path, retrieveQuery splits the query string into pairs, and retrieveBody decodes a
 * JSON body. A JSON object body is kept as a map, while an array body goes to parseArray, which
 * keeps it for one action only. An absent, non-JSON, empty or unparseable body yields an empty
 * POST map.
 */
package games.my.mrgs.internal.utils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStreamUtils;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class TransferUtils {

    private static final String KEY_ACTION = "action";
    private static final String KEY_PARAMS = "params";

    private static final String KEY_GET = "GET";
    private static final String KEY_POST = "POST";

    private TransferUtils() { }

    @NonNull
    public static MRGSMap toMRGSMap(@NonNull HttpRequest request) {
        MRGSMap actionQuery = new MRGSMap();
        // The action is put before the query pairs, so a query parameter literally named "action"
        // replaces it.
        actionQuery.put(KEY_ACTION, retrieveAction(request.url()));
        actionQuery.putAll(retrieveQuery(request.url()));

        MRGSMap serviceObject = new MRGSMap();
        serviceObject.put(KEY_GET, actionQuery);
        serviceObject.put(KEY_POST, retrieveBody(request));

        return new MRGSMap(KEY_PARAMS, serviceObject);
    }

    @NonNull
    private static Map<Object, Object> retrieveQuery(@NonNull URL url) {
        final Map<Object, Object> data = new MRGSMap();
        final String query = url.getQuery();
        if (MRGSStringUtils.isNotEmpty(query)) {
            // Pairs are split on '&' and then '=' without URL-decoding; e.g. "a=1&b" gives a ->
            // "1" and b -> "", and a repeated key keeps its last value.
            final String[] params = query.split("&");
            for (String p: params) {
                final String[] pair = p.split("=");
                String key = pair[0];
                String value = pair.length > 1 ? pair[1] : "";
                data.put(key, value);
            }
        }
        return data;
    }

    @NonNull
    @VisibleForTesting
    static String retrieveAction(@NonNull URL url) {
        // The leading '/' yields an empty first element, so index 3 skips it plus two segments;
        // e.g. "/x/y/event/metrics/add" gives "event_metrics_add", while "/x/y" (three elements)
        // gives "".
        final String[] pathSegments = url.getPath().split("/");
        if (pathSegments.length <= 3) {
            return "";
        }
        return MRGSStringUtils.join("_", (String[]) Arrays.copyOfRange(pathSegments, 3, pathSegments.length));
    }

    private static MRGSMap retrieveBody(@NonNull HttpRequest request) {
        HttpRequest.Body body = request.body();
        if (body == null)
            return new MRGSMap();

        // Any content type other than APPLICATION_JSON is not read at all.
        if (body.contentType() != MediaType.APPLICATION_JSON)
            return new MRGSMap();

        //preparing json string
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            // The body is written into memory and decoded as UTF-8; its first character picks
            // object or array parsing, and anything else falls through to the empty map below.
            body.writeTo(os);
            String str = os.toString("utf-8");
            if (MRGSStringUtils.isEmpty(str))
                return new MRGSMap();

            if (str.startsWith("{"))
                return MRGSJson.mapWithString(str);
            else if (str.startsWith("["))
                return parseArray(retrieveAction(request.url()), MRGSJson.listWithString(str));
        } catch (Exception ex) {
            // Any failure while writing or parsing ends here and leads to the empty map returned
            // below.
            MRGSStreamUtils.closeSilently(os);
        }
        return new MRGSMap();
    }

    @NonNull
    private static MRGSMap parseArray(String action, MRGSList list) {
        // Array bodies survive only for the action "event_metrics_add", wrapped under "metrics";
        // other arrays produce an empty POST map.
        if ("event_metrics_add".equals(action)) {
           return new MRGSMap("metrics", list);
        } else {
            return new MRGSMap();
        }
    }
}
