package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.concurrent.TimeUnit;

/**
 * Checks and rewrites shared by the request builder, the client and the interceptors.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ApiUtils {
    /**
     * The body of a POST or DELETE that carries no data.
     */
    public static final HttpRequest.Body EMPTY_REQUEST = HttpRequest.Body.create(null, new byte[0]);

    private static final String API_SUFFIX = "-api";
    private static final String API_PATH = "/api/";

    private ApiUtils() {
    }

    public static void checkOffsetAndCount(long arrayLength, long offset, long count) {
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * Returns the timeout in milliseconds; 0 means none. A negative value, one too large for an
     * int, or a positive one that rounds down to 0 ms is refused.
     */
    public static int checkTimeout(@NonNull String name, long timeout, @NonNull TimeUnit unit) {
        if (timeout < 0) throw new IllegalArgumentException(name + " < 0");
        long millis = unit.toMillis(timeout);
        if (millis > Integer.MAX_VALUE) throw new IllegalArgumentException(name + " too large.");
        if (millis == 0 && timeout > 0) throw new IllegalArgumentException(name + " too small.");
        return (int) millis;
    }

    /**
     * An API host has "-api" at the end of its first label, as "mrgs-api.my.games".
     */
    public static boolean isApiHost(@NonNull String host) {
        int dot = host.indexOf('.');
        String label = dot < 0 ? host : host.substring(0, dot);
        return label.endsWith(API_SUFFIX);
    }

    public static boolean permitsRequestBody(@NonNull String method) {
        return !(method.equals("GET") || method.equals("HEAD"));
    }

    /**
     * Puts appId in place of the project id of an "api/{project}/..." URL, so that requests
     * stored under another project go to the current one. Other requests are returned as they are.
     */
    @NonNull
    public static HttpRequest replaceProjectId(@NonNull String appId, @NonNull HttpRequest request) {
        String path = request.url().getPath();
        if (appId.isEmpty() || !path.startsWith(API_PATH)) {
            return request;
        }
        int end = path.indexOf('/', API_PATH.length());
        if (end < 0 || path.substring(API_PATH.length(), end).equals(appId)) {
            return request;
        }
        String query = request.url().getQuery();
        String url = request.url().getProtocol() + "://" + request.url().getAuthority()
                + API_PATH + appId + path.substring(end) + (query != null ? "?" + query : "");
        return request.newBuilder().url(url).build();
    }

    public static boolean requiresRequestBody(@NonNull String method) {
        return method.equals("POST");
    }

    /**
     * The API host that goes with a host: "-api" is added to its first label, so "mrgs.my.games"
     * gives "mrgs-api.my.games". A host with no dot, or already an API host, stays as it is.
     */
    @NonNull
    public static String toApiHost(@NonNull String host) {
        String bare = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        int dot = bare.indexOf('.');
        if (dot < 0 || isApiHost(bare)) {
            return bare;
        }
        return bare.substring(0, dot) + API_SUFFIX + bare.substring(dot);
    }
}
