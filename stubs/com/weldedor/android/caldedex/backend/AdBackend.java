// Stand-in for the ad SDK's (caldedex) mediation backend, which can't be reached here: the
// caldedex/init, caldedex/settings, caldedex/waterfall, caldedex/waterfall/next, caldedex/events, caldedex/purchase and caldedex/logs endpoints. It listens on loopback over plain HTTP, keeps every
// request it receives, and answers from what it was sent and the app's configuration it holds (the
// app key, a session id, the app's placements, the partners to start and those that bid, the toggles, the waterfall's networks). The app is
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
            "use_settings_placements_enabled", "consent_information_enabled", "ad_reported_expiration_enabled"));

    {
        partners.put("AppLovin", "com.drabenex.caldedex.mediation.applovin.CaldeDexAppLovinMediationNetwork");
        partners.put("IronSource", "com.drabenex.caldedex.mediation.ironsource.CaldeDexIronSourceMediationNetwork");
    }
    /** The waterfall's instances, in load order: instance name to the class name of its network. */
    private volatile Map<String, String> waterfall = new LinkedHashMap<>(Collections.singletonMap("LoomitTestMode",
            "com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.LoomitTestModeMediation"));
    /** The waterfalls of the placements that have their own; the others get the one above. */
    private final Map<String, Map<String, String>> placementWaterfalls = new java.util.concurrent.ConcurrentHashMap<>();
    /** The placements whose waterfall answers give their shown ads a refresh interval (refresh_time, ms). */
    private final Map<String, Long> refreshTimes = new java.util.concurrent.ConcurrentHashMap<>();
    /** The params every instance gets (the test-mode network's timings and errors). */
    private volatile Map<String, String> instanceParams = Collections.emptyMap();
    /** The capping section of the init answer (rules, snapshot_sec, imp_ret), if the app has one. */
    private volatile JSONObject capping;
    /** The events section of the init answer (its batch settings), if a test set one. */
    private volatile JSONObject eventsConfig;
    /** The ad repository section of the init answer (each format's cache settings), if a test set one. */
    private volatile JSONObject adRepository;
    /** The instances that caldedex/waterfall/next offers after a waterfall with no fill; none: the waterfall has no next phase. */
    private volatile Map<String, String> nextWaterfall = new LinkedHashMap<>();
    /** The partners that bid on the device, with one bid slot a fullscreen format: name to adapter class name. */
    private volatile Map<String, String> bidders = new LinkedHashMap<>();
    /** The partners whose bids are made on the server: name to adapter class name. */
    private volatile Map<String, String> serverBidders = new LinkedHashMap<>();
    /** The init params of the partners and bidders that have some: name to params. */
    private volatile Map<String, Map<String, ?>> partnerParams = new HashMap<>();
    private int failures;
    private String failingPath = "";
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

    /** The instances of one placement's waterfalls, in load order: instance name to network class name. */
    public void setWaterfall(String placementId, Map<String, String> instances) {
        placementWaterfalls.put(placementId, instances);
    }

    /** The ms after which a shown ad of the placement's waterfall is refreshed. */
    public void setRefreshTime(String placementId, long ms) {
        refreshTimes.put(placementId, ms);
    }

    /** The params each waterfall instance gets. */
    public void setInstanceParams(Map<String, String> params) {
        this.instanceParams = params;
    }

    /** The capping rules the init answer carries. */
    public void setCapping(JSONObject capping) {
        this.capping = capping;
    }

    /** The init answer's batch settings for the analytics events: triggers, max size and max idle time. */
    public void setEventsBatch(List<String> triggers, int maxSize, long maxIdleMs) throws Exception {
        eventsConfig = new JSONObject().put("batch", new JSONObject().put("triggers", new JSONArray(triggers))
                .put("max_size", maxSize).put("max_idle_ms", maxIdleMs));
    }

    /** The init answer's events sampling, with the batch settings above: per ad type ("itt", ...) the events sent on. */
    public void setEventsSampling(JSONObject sampling) throws Exception {
        eventsConfig.put("sampling", sampling);
    }

    /** The init answer's ad repository settings: per format ("itt", "rew", ...) its cache sizes, retry and placements. */
    public void setAdRepository(JSONObject config) {
        adRepository = config;
    }

    /** The instances of the next phase, which caldedex/waterfall/next answers: instance name to network class name. */
    public void setNextWaterfall(Map<String, String> instances) {
        this.nextWaterfall = instances;
    }

    /** The partners that bid on the device (client bidding), each with an interstitial and a rewarded bid slot: name to class name. */
    public void setBidders(Map<String, String> bidders) {
        this.bidders = bidders;
    }

    /** The partners whose bids are made on the server (server bidding): name to class name. */
    public void setServerBidders(Map<String, String> bidders) {
        this.serverBidders = bidders;
    }

    /** The init params of these partners or bidders (by name), as their networks read them (an SDK key, flags). */
    public void setPartnerParams(Map<String, Map<String, ?>> params) {
        this.partnerParams = params;
    }

    /** The next count requests are answered 503, as by an overloaded server. */
    public synchronized void failNext(int count) {
        failNext(count, "");
    }

    /** The next count requests to a path ending so are answered 503. */
    public synchronized void failNext(int count, String path) {
        failures = count;
        failingPath = path;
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

    private synchronized boolean failing(String path) {
        if (failures == 0 || !path.endsWith(failingPath)) return false;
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
            if (failing(path)) {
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
                answer = waterfall(headers.get("x3m-placement-id"), waterfall, request.optJSONArray("prebids"));
                if (!nextWaterfall.isEmpty()) answer.put("next_phase", new JSONObject().put("name", "next"));
                answer.putOpt("refresh_time", refreshTimes.get(headers.get("x3m-placement-id")));
            } else if (path.endsWith("/caldedex/waterfall/next")) {
                answer = next(request);
            } else if (path.endsWith("/caldedex/events")) {
                answer = events(request);
            } else if (path.endsWith("/caldedex/purchase")) {
                answer = purchase(request);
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
                    .put("classname", partner.getValue()).put("params", new JSONObject(partnerParams.getOrDefault(partner.getKey(), Map.of()))).put("init_timeout", 10000)
                    .put("early_init", true).put("mode", "mediation"));
        }
        for (Map.Entry<String, String> bidder : bidders.entrySet()) {
            JSONObject slots = new JSONObject();
            for (String format : Arrays.asList("interstitial", "rewarded")) {
                String id = bidder.getKey().toLowerCase(Locale.ROOT) + "-" + format;
                slots.put(format, new JSONArray().put(new JSONObject().put("bid_id", id).put("instance_id", id).put("ad_type", format)));
            }
            partnerList.put(new JSONObject().put("id", bidder.getKey()).put("name", bidder.getKey())
                    .put("classname", bidder.getValue()).put("params", new JSONObject(partnerParams.getOrDefault(bidder.getKey(), Map.of()))).put("init_timeout", 10000)
                    .put("early_init", false).put("mode", "client_bidding").put("bid_config", slots));
        }
        for (Map.Entry<String, String> bidder : serverBidders.entrySet()) {
            partnerList.put(new JSONObject().put("id", bidder.getKey()).put("name", bidder.getKey())
                    .put("classname", bidder.getValue()).put("params", new JSONObject(partnerParams.getOrDefault(bidder.getKey(), Map.of()))).put("init_timeout", 10000)
                    .put("early_init", false).put("mode", "server_bidding"));
        }
        JSONObject answer = new JSONObject()
                .put("session_id", sessionId)
                .put("partners", partnerList)
                .put("init_timeout", 10000)
                .put("auction_timeout", 10000)
                .put("stats", new JSONObject().put("history_hours", 24).put("max_history_hours", 168))
                .put("toggles", new JSONArray(toggles))
                .put("remote_config", new JSONObject())
                .putOpt("events_config", eventsConfig)
                .putOpt("ar", adRepository)
                // A test request comes from a test device.
                .put("is_test_device", request.optBoolean("test"));
        // The user context handed out for the session: one item naming the app and the session, at its first version.
        String data = java.util.Base64.getEncoder().encodeToString((appKey + ":" + sessionId).getBytes(StandardCharsets.UTF_8));
        answer.put("context", new JSONObject().put("values", new JSONArray().put(new JSONObject().put("encoding", "base64")
                .put("version", 1).put("hash", Integer.toHexString(data.hashCode())).put("data", data))));
        if (capping != null) answer.put("capping", capping);
        return answer;
    }

    private JSONObject settings(JSONObject request) throws Exception {
        JSONObject answer = new JSONObject()
                .put("toggles", new JSONArray(toggles))
                .put("placements", new JSONArray(placements))
                .put("plugins", new JSONObject().put("analytics", new JSONArray()).put("mmp", new JSONArray()))
                // The SDK's logs from INFO up are wanted, at caldedex/logs (the logger_enabled toggle starts the logger).
                .put("loggers", new JSONObject().put("remote", new JSONObject().put("server", new JSONObject())
                        .put("pattern", "{message}").put("categories", new JSONObject().put("ANY", "INFO"))))
                // The app's segmentation settings: reports of the last hour and day and of the last 5 sessions,
                // the current session's update every second.
                .put("ssc", new JSONObject().put("max_rec", 3240).put("ret_sec", 7776000)
                        .put("tfs", new JSONArray(Arrays.asList(3600, 86400))).put("lss", 5).put("iut_ms", 1000));
        // The user context the app sent is kept and handed back.
        if (request.has("context")) answer.put("context", request.get("context"));
        return answer;
    }

    /**
     * A placement the app holds gets the waterfall's instances and an instance for each bid the request sent with a
     * price (a bidder's, with the bid's params), the highest eCPM first; another gets none.
     */
    private synchronized JSONObject waterfall(String placementId, Map<String, String> waterfall, JSONArray prebids) throws Exception {
        List<JSONObject> instances = new ArrayList<>();
        if (placements.contains(placementId)) {
            Map<String, String> instanceList = placementWaterfalls.getOrDefault(placementId, waterfall);
            int ecpm = instanceList.size() * 10;
            for (Map.Entry<String, String> instance : instanceList.entrySet()) {
                instances.add(instance(instance.getKey().toLowerCase(Locale.ROOT), instance.getKey(), instance.getValue(), new JSONObject(instanceParams), ecpm, "MEDIATION"));
                ecpm -= 10;
            }
            for (int i = 0; prebids != null && i < prebids.length(); i++) {
                JSONObject bid = prebids.getJSONObject(i);
                String bidder = bid.optString("type");
                if (bid.has("ecpm") && bidders.containsKey(bidder)) {
                    JSONObject params = bid.getJSONObject("params");
                    // The bidder's own init params go with its instance too.
                    for (Map.Entry<String, ?> param : partnerParams.getOrDefault(bidder, Map.of()).entrySet()) params.put(param.getKey(), param.getValue());
                    instances.add(instance(bid.getString("instance_id"), bidder, bidders.get(bidder), params, bid.getDouble("ecpm"), "CLIENT_BIDDING"));
                }
            }
            instances.sort((a, b) -> Double.compare(b.optDouble("ecpm"), a.optDouble("ecpm")));
        }
        return new JSONObject().put("waterfall_id", "waterfall-" + (++waterfalls)).put("instances", new JSONArray(instances));
    }

    private static JSONObject instance(String id, String name, String className, JSONObject params, double ecpm, String mode) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("classname", className).put("params", params).put("ecpm", ecpm)
                .put("timeout", 10000).put("confidence", 1).put("mode", mode).put("priority", 0);
    }

    /**
     * The next phase that the request asks for: the next instances that the waterfall's result it sent hasn't tried,
     * for its placement; no next phase after it.
     */
    private JSONObject next(JSONObject request) throws Exception {
        if (!"next".equals(request.getJSONObject("next_phase").getString("name"))) throw new IllegalArgumentException("unknown phase");
        Set<String> tried = new LinkedHashSet<>();
        JSONArray result = request.optJSONArray("waterfall_result");
        for (int i = 0; result != null && i < result.length(); i++) tried.add(result.getJSONObject(i).getString("instance_id"));
        Map<String, String> untried = new LinkedHashMap<>();
        for (Map.Entry<String, String> instance : nextWaterfall.entrySet()) {
            if (!tried.contains(instance.getKey().toLowerCase(Locale.ROOT))) untried.put(instance.getKey(), instance.getValue());
        }
        return waterfall(request.getString("placement_id"), untried, null);
    }

    /**
     * A purchase's USD amount: its amount when paid in US dollars; another currency isn't converted here, so the
     * purchase stays unconverted; an unknown currency code is refused (400). The user context the app sent is handed back.
     */
    private JSONObject purchase(JSONObject request) throws Exception {
        JSONObject purchase = request.getJSONObject("purchase");
        String currency = java.util.Currency.getInstance(purchase.getString("currency")).getCurrencyCode();
        JSONObject answer = new JSONObject();
        if (currency.equals("USD")) answer.put("usd", purchase.getDouble("amount"));
        if (request.has("context")) answer.put("context", request.get("context"));
        return answer;
    }

    /** An events batch is taken as it is kept; the user context the app sent is handed back, a version newer. */
    private JSONObject events(JSONObject request) throws Exception {
        JSONObject answer = new JSONObject();
        if (request.has("context")) {
            JSONArray values = request.getJSONObject("context").getJSONArray("values");
            for (int i = 0; i < values.length(); i++) values.getJSONObject(i).put("version", values.getJSONObject(i).getInt("version") + 1);
            answer.put("context", request.get("context"));
        }
        return answer;
    }
}
