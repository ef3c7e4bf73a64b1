/*
 * Saves persistent requests in one app file and restores them. write turns each request into a
 * JSON object, joins them in an array, Base64-encodes the text and passes the bytes to MRGS.encode
 * with a key from MRGSDefine. read undoes those steps in reverse order with MRGS.decode and the
 * same key, so the two sides must keep that order. Both methods are synchronized on the instance,
 * so a read and a write on it don't run at once.
 */
package games.my.mrgs.internal.api;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSPair;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the persistent requests that were not sent when the app went to the background, so that
 * the next start sends them. The file holds them as JSON, Base64-encoded and then passed through
 * MRGS.encode, as AuthStorage keeps the token. Reading takes them out of the file.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class RequestStorage {
    private static final String REQUESTS_FILE_NAME = "requests.dat";

    @NonNull
    private String getFilePath() {
        return MRGSFileManager.getWritableAppPath() + REQUESTS_FILE_NAME;
    }

    @NonNull
    public synchronized List<HttpRequest> read() {
        List<HttpRequest> requests = new ArrayList<>();
        // A failure anywhere in here, such as an unknown method or media type name, is logged and
        // stops the loop, so the list keeps only the requests parsed before it.
        try {
            byte[] encoded = MRGSFileManager.readFile(getFilePath());
            // No file means nothing was saved; the empty list is returned before the delete below.
            if (encoded == null) return requests;
            byte[] key = MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes();
            byte[] data = Base64.decode(MRGS.decode(encoded, key), Base64.DEFAULT);
            JSONArray array = new JSONArray(new String(data, "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                requests.add(fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            MRGSLog.error("API couldn't restore requests, cause: ", e);
        }
        // The delete runs after both a successful parse and an error, so stored requests are
        // handed out once and a broken file is dropped instead of failing on every start; the
        // caller must write them back if they are to be kept.
        MRGSFileManager.deleteFileSilently(new File(getFilePath()));
        return requests;
    }

    public synchronized void write(@NonNull List<HttpRequest> requests) {
        try {
            JSONArray array = new JSONArray();
            for (HttpRequest request : requests) {
                // Null entries and non-persistent requests are left out, so a list holding only
                // those counts as empty below.
                if (request != null && request.persistent()) {
                    array.put(toJson(request));
                }
            }
            // When nothing is left to keep, the old file is deleted, so the next read does not
            // bring back requests from an earlier save.
            if (array.length() == 0) {
                MRGSFileManager.deleteFileSilently(new File(getFilePath()));
                return;
            }
            byte[] key = MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes();
            byte[] data = Base64.encode(array.toString().getBytes("UTF-8"), Base64.DEFAULT);
            MRGSFileManager.writeFile(MRGS.encode(data, key), getFilePath());
        } catch (Exception e) {
            MRGSLog.error("API couldn't save requests, cause: ", e);
        }
    }

    @NonNull
    private static HttpRequest fromJson(@NonNull JSONObject json) throws Exception {
        // Every restored request is marked persistent again, so a later write keeps it if it is
        // still unsent.
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .url(json.getString("url"))
                .mediaType(MediaType.valueOf(json.getString("mediaType")))
                .persistent(true);
        JSONArray headers = json.getJSONArray("headers");
        for (int i = 0; i < headers.length(); i++) {
            JSONArray header = headers.getJSONArray(i);
            builder.addHeader(header.getString(0), header.getString(1));
        }
        HttpRequest.Body body = null;
        if (json.has("body")) {
            // bodyType is written only when the body has a content type; optString gives an empty
            // string when the key is absent, and that is turned back into a null type here.
            String type = json.optString("bodyType");
            byte[] content = Base64.decode(json.getString("body"), Base64.NO_WRAP);
            body = HttpRequest.Body.create(type.isEmpty() ? null : MediaType.valueOf(type), content);
        }
        return builder.method(Method.valueOf(json.getString("method")), body).build();
    }

    @NonNull
    private static JSONObject toJson(@NonNull HttpRequest request) throws Exception {
        JSONArray headers = new JSONArray();
        for (MRGSPair<String, String> header : request.headers()) {
            // Each header is stored as a two-element array of name and value, in the order
            // headers() gives them, so fromJson rebuilds them with addHeader in the same order.
            headers.put(new JSONArray().put(header.first).put(header.second));
        }
        JSONObject json = new JSONObject()
                .put("url", request.url().toString())
                .put("method", request.method().name())
                .put("mediaType", request.mediaType().name())
                .put("headers", headers);
        HttpRequest.Body body = request.body();
        if (body != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            body.writeTo(out);
            json.put("body", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            if (body.contentType() != null) {
                json.put("bodyType", body.contentType().name());
            }
        }
        return json;
    }
}
