// Stand-in for the ad SDK's (caldedex) mediation backend, which can't be reached here: the
// caldedex/init, caldedex/settings, caldedex/waterfall, caldedex/events and caldedex/logs endpoints. It listens on loopback over plain HTTP, keeps every
// request it receives, and answers from what it was sent and the app's configuration it holds (the
// app key, a session id, the app's placements, the partners to start, the toggles, the waterfall's networks). The app is
// pointed at it through the SDK's own hosts store (DefaultHostProvider over DataStoreHostsRepository).
package com.weldedor.android.caldedex.backend;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class AdBackend {
    /** One request as the server received it. */
    public static final class Received {
        public final String path;
        public final Map<String, String> headers;
        public final String body;

        Received(String path, Map<String, String> headers, String body) {
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    private static AdBackend instance;

    private final HttpServer server;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    /** The app's configuration: the launcher activity's app key, until a test sets another. */
    private volatile String appKey = "turboteam-android";
    private volatile String sessionId = "caldedex-session-1";
    private volatile Set<String> placements = new LinkedHashSet<>(Arrays.asList("interstitial", "rewarded", "banner"));
    /** The partners to start: name to adapter class name. */
    private volatile Map<String, String> partners = new HashMap<>();
    private volatile Set<String> toggles = new LinkedHashSet<>(Arrays.asList(
            "use_settings_placements_enabled", "consent_information_enabled"));

    {
        partners.put("AppLovin", "com.drabenex.caldedex.mediation.applovin.CaldeDexAppLovinMediationNetwork");
        partners.put("IronSource", "com.drabenex.caldedex.mediation.ironsource.CaldeDexIronSourceMediationNetwork");
    }
    /** The waterfall's instances, in load order: instance name to the class name of its network. */
    private volatile Map<String, String> waterfall = new LinkedHashMap<>(Collections.singletonMap("LoomitTestMode",
            "com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.LoomitTestModeMediation"));
    private int failures;
    private volatile boolean dropLogs;
    private int waterfalls;

    private AdBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once per process and returns it. */
    public static synchronized AdBackend start() {
        if (instance == null) {
            try {
                instance = new AdBackend();
            } catch (IOException e) {
                throw new IllegalStateException("The ad backend couldn't start", e);
            }
        }
        return instance;
    }

    /** The host to keep in the SDK's hosts store. */
    public String host() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void setApp(String appKey, String sessionId, Set<String> placements, Map<String, String> partners, Set<String> toggles) {
        this.appKey = appKey;
        this.sessionId = sessionId;
        this.placements = placements;
        this.partners = partners;
        this.toggles = toggles;
    }

    /** The instances of the waterfalls the server answers, in load order: instance name to network class name. */
    public void setWaterfall(Map<String, String> instances) {
        this.waterfall = instances;
    }

    /** The next count requests are answered 503, as by an overloaded server. */
    public synchronized void failNext(int count) {
        failures = count;
    }

    /** While on, the connection of each logs batch is closed without an answer, as when the network fails. */
    public void dropLogs(boolean on) {
        dropLogs = on;
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private synchronized boolean failing() {
        if (failures == 0) return false;
        failures--;
        return true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(bytes);
        }
        String body = bytes.toString(StandardCharsets.UTF_8);
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), String.join(",", v)));
        String path = exchange.getRequestURI().getPath();
        received.add(new Received(path, headers, body));
        if (dropLogs && path.endsWith("/caldedex/logs")) {
            exchange.close();
            return;
        }
        int code = 200;
        JSONObject answer;
        try {
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            JSONObject app = request.optJSONObject("app");
            if (failing()) {
                code = 503;
                answer = new JSONObject().put("error", "unavailable");
            } else if (app == null || !appKey.equals(app.optString("app_key"))) {
                // An app the server doesn't hold.
                code = 404;
                answer = new JSONObject().put("error", "unknown app");
            } else if (path.endsWith("/caldedex/init")) {
                answer = init(request);
            } else if (path.endsWith("/caldedex/settings")) {
                answer = settings(request);
            } else if (path.endsWith("/caldedex/waterfall")) {
                answer = waterfall(headers.get("x3m-placement-id"));
            } else if (path.endsWith("/caldedex/events")) {
                answer = events(request);
            } else if (path.endsWith("/caldedex/logs")) {
                answer = new JSONObject().put("received", request.getJSONArray("logs").length());
            } else {
                code = 404;
                answer = new JSONObject().put("error", "not found");
            }
        } catch (Exception e) {
            code = 400;
            answer = new JSONObject(Collections.singletonMap("error", String.valueOf(e.getMessage())));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject init(JSONObject request) throws Exception {
        JSONArray partnerList = new JSONArray();
        for (Map.Entry<String, String> partner : partners.entrySet()) {
            partnerList.put(new JSONObject().put("id", partner.getKey()).put("name", partner.getKey())
                    .put("classname", partner.getValue()).put("params", new JSONObject()).put("init_timeout", 10000)
                    .put("early_init", true).put("mode", "mediation"));
        }
        return new JSONObject()
                .put("session_id", sessionId)
                .put("partners", partnerList)
                .put("init_timeout", 10000)
                .put("auction_timeout", 10000)
                .put("stats", new JSONObject().put("history_hours", 24).put("max_history_hours", 168))
                .put("toggles", new JSONArray(toggles))
                .put("remote_config", new JSONObject())
                // A test request comes from a test device.
                .put("is_test_device", request.optBoolean("test"));
    }

    private JSONObject settings(JSONObject request) throws Exception {
        JSONObject answer = new JSONObject()
                .put("toggles", new JSONArray(toggles))
                .put("placements", new JSONArray(placements))
                .put("plugins", new JSONObject().put("analytics", new JSONArray()).put("mmp", new JSONArray()))
                // The SDK's logs from INFO up are wanted, at caldedex/logs (the logger_enabled toggle starts the logger).
                .put("loggers", new JSONObject().put("remote", new JSONObject().put("server", new JSONObject())
                        .put("pattern", "{message}").put("categories", new JSONObject().put("ANY", "INFO"))));
        // The user context the app sent is kept and handed back.
        if (request.has("context")) answer.put("context", request.get("context"));
        return answer;
    }

    /** A placement the app holds gets the waterfall's instances, the first with the highest eCPM; another gets none. */
    private synchronized JSONObject waterfall(String placementId) throws Exception {
        JSONArray instances = new JSONArray();
        if (placements.contains(placementId)) {
            int ecpm = waterfall.size() * 10;
            for (Map.Entry<String, String> instance : waterfall.entrySet()) {
                instances.put(new JSONObject().put("id", instance.getKey().toLowerCase(Locale.ROOT)).put("name", instance.getKey())
                        .put("classname", instance.getValue()).put("params", new JSONObject()).put("ecpm", ecpm)
                        .put("timeout", 10000).put("confidence", 1).put("mode", "MEDIATION").put("priority", 0));
                ecpm -= 10;
            }
        }
        return new JSONObject().put("waterfall_id", "waterfall-" + (++waterfalls)).put("instances", instances);
    }

    /** An events batch is taken as it is kept; the user context the app sent is handed back. */
    private JSONObject events(JSONObject request) throws Exception {
        JSONObject answer = new JSONObject();
        if (request.has("context")) answer.put("context", request.get("context"));
        return answer;
    }
}
