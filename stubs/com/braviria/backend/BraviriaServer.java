// Stand-in for the Braviria ad SDK's ad server, which can't be reached here: the /v1/<action> API (init, ad,
// event, debug) and the ads' own URLs (tracking and loss notices). It listens on loopback over plain HTTP, keeps
// every request it receives, and answers from what it was sent and what it holds: the app key, the remote config,
// and one ad a format, each a small HTML template that calls the SDK's JS bridges. The app is pointed at it
// through the SDK's own host setting (BraviriaConfig.apiHost).
package com.braviria.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BraviriaServer {
    /** One request as the server received it: its path and query, and its JSON body (empty for a GET). */
    public static final class Received {
        public final String path;
        public final JSONObject body;

        Received(String path, JSONObject body) {
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    private static BraviriaServer instance;

    private final HttpServer server;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    /** The game's app key at the ad server. */
    private volatile String appKey = "turboteam_braviria";
    private volatile JSONObject remoteConfig = new JSONObject();

    private BraviriaServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once per process and returns it. */
    public static synchronized BraviriaServer start() {
        if (instance == null) {
            try {
                instance = new BraviriaServer();
            } catch (IOException e) {
                throw new IllegalStateException("The Braviria ad server couldn't start", e);
            }
        }
        return instance;
    }

    /** The host for the SDK's host setting. */
    public String host() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** The remote config that the init answer carries. */
    public void setRemoteConfig(JSONObject config) {
        remoteConfig = config;
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(bytes);
        }
        String body = bytes.toString(StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        int code = 200;
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            received.add(new Received(query == null ? path : path + "?" + query, request));
            if (!path.startsWith("/v1/")) {
                // An ad's own URL (a tracking or loss notice, an asset), taken as it comes.
            } else if (!appKey.equals(request.optString("appKey"))) {
                code = 401;
                answer.put("errorMsg", "unknown app key");
            } else {
                answer = answer(request.getString("action"), request.optJSONObject("params"));
                answer.put("tsResponse", System.currentTimeMillis());
            }
        } catch (Exception e) {
            code = 400;
            answer = new JSONObject(Collections.singletonMap("errorMsg", String.valueOf(e.getMessage())));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * An ad of the format (the SDK's codes: 1 interstitial, 2 rewarded, 3 banner): a page that tells the SDK through
     * its JS bridges that it started, that it was clicked, watched to its end (a fullscreen ad, after its five
     * seconds) and closed; a fullscreen ad also plays its video.
     */
    private JSONObject ad(int adType) throws Exception {
        String event = "APTEventAndroid.triggerEvent('%s', null, Date.now(), null)";
        String page = "<html><body style=\"margin:0;background:" + (adType == 3 ? "#1e3a5f" : "transparent")
                + ";color:#ffffff;font:24px sans-serif\">"
                + "<div style=\"padding:40px\" onclick=\"" + String.format(event, "click") + "\">Braviria ad " + adType + "</div>"
                + (adType == 3 ? "" : "<button style=\"background:#f0c040;color:#000000\" onclick=\""
                        + String.format(event, "close") + "\">Close</button>")
                + "<script>var AptEvent = {onEvent: function (name, data) {}};"
                + (adType == 3 ? "" : video())
                + String.format(event, "start") + ";"
                + (adType == 3 ? "" : "setTimeout(function () {" + String.format(event, "complete") + "}, 5000);")
                + "</script></body></html>";
        // The fullscreen ads are measured through OMID.
        return new JSONObject().put("id", "ad-" + adType + "-" + received.size()).put("html", page).put("omid", adType != 3)
                .put("lossUrl", host() + "/loss");
    }

    /**
     * A fullscreen ad's video, through the video bridge: placed behind the page, its volume and colour set, loaded
     * from the ad's URL, and played once the player says it is loaded.
     */
    private String video() {
        return "var APTVideo = {onEvent: function (name, data) {"
                + " if (name === 'load') { APTVideoAndroid.play(); } }};"
                + "APTVideoAndroid.setBackgroundColor('#000000');"
                + "APTVideoAndroid.setTop(0); APTVideoAndroid.setLeft(0);"
                + "APTVideoAndroid.setWidth(window.innerWidth); APTVideoAndroid.setHeight(window.innerHeight);"
                + "APTVideoAndroid.setVolume(50); APTVideoAndroid.setLoop(false);"
                + "APTVideoAndroid.loadUri('" + host() + "/assets/video.mp4');";
    }

    private JSONObject answer(String action, JSONObject params) throws Exception {
        switch (action) {
            case "init":
                return new JSONObject().put("config", remoteConfig);
            case "event":
            case "debug":
                return new JSONObject();
            case "prefetch":
                // What the templates load: one script a format, to keep on the device.
                JSONArray placements = new JSONArray();
                for (String format : new String[] {"interstitial", "rewarded", "banner"}) {
                    placements.put(new JSONObject().put("id", format)
                            .put("urls", new JSONArray().put(host() + "/assets/" + format + ".js")));
                }
                return new JSONObject().put("placements", placements);
            case "ad":
                return new JSONObject().put("ad", ad(params.getInt("adType")));
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }
}
