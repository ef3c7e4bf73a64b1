// Stand-in for the services SDK's backend (the pub/api.php, OAuth, config, event, metrics, payment
// and geo-IP server, with the MY.GAMES account server and the CRM endpoints), which can't be reached here. It listens on loopback over HTTPS, answers from
// what it was sent, keeps every request it receives, and tells the time from its own clock. It validates
// only the purchases that a store stand-in sold, paid by a test's own call (paid). The app
// is pointed at it through the SDK's own host setting (MRGService.setHost).
package games.my.mrgs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class ServicesBackend {
    /** One request as the server received it. */
    public static final class Received {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;
        /** The status the server answered with. */
        public volatile int code;

        Received(String method, String host, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + query + " " + body;
        }
    }

    private static final String PASSWORD = "backend";
    private static ServicesBackend instance;

    private final SSLContext context;
    private final int port;
    private HttpsServer server;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String> userData = new ConcurrentHashMap<>();
    /** The project's config: a plain Android project until a test sets another. */
    private volatile JSONObject config = new JSONObject(Collections.singletonMap("platformTitle", "Android"));
    private volatile String lastUserId = "";
    /** The parents' e-mails (COPPA) by their tokens, and those whose parent agreed. */
    private final Map<String, String> parentEmails = new ConcurrentHashMap<>();
    private final Set<String> confirmedEmails = ConcurrentHashMap.newKeySet();
    /** The project's compliance for this client: none of the regulations, until a test sets another. */
    private volatile JSONObject compliance = new JSONObject();
    /** The device's push token, as the last deviceToken action gave it. */
    private volatile String deviceToken;
    private volatile long clockOffset;
    private java.net.ServerSocket proxy;
    private final Set<String> downHosts = ConcurrentHashMap.newKeySet();
    private int failures;
    private String failPath = "";
    /** Billing: the receipts sent to BankCheckReceipt, by transaction id, in order. */
    private final Map<String, JSONObject> receipts = Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    /** Billing: the transactions that a store stand-in sold, paid by a test's own call; only these validate. */
    private static final Set<String> paidTransactions = ConcurrentHashMap.newKeySet();
    /** Billing: the transactions validated once, by a receipt or a purchase check; a later validation is not the first. */
    private static final Set<String> validatedTransactions = ConcurrentHashMap.newKeySet();
    /** The web checkout: its products, the countries it sells in, and the orders paid on its page. */
    private final List<JSONObject> webProducts = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> webCountries = ConcurrentHashMap.newKeySet();
    private final Map<String, String> webOrders = new ConcurrentHashMap<>();
    /** MY.GAMES accounts: login codes, refresh tokens and access tokens to their user ids; the users. */
    private final Map<String, String> accountCodes = new ConcurrentHashMap<>();
    private final Map<String, String> accountRefresh = new ConcurrentHashMap<>();
    private final Map<String, String> accountAccess = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> accountUsers = new ConcurrentHashMap<>();
    private volatile long accountTokenLifetime = 3600;
    private volatile boolean accountTokenPadded;
    /** Session tokens of the e-mail subscription page that users confirmed, to their user ids; CRM subscriptions by user. */
    private final Map<String, String> confirmedSessions = new ConcurrentHashMap<>();
    private final Map<String, org.json.JSONArray> subscriptions = new ConcurrentHashMap<>();
    /** The OAuth base the services SDK names, routed here as the placeholder hosts are. */
    private static final Set<String> ACCOUNT_HOSTS = Set.of("account.my.games", "account.dev-my.games");
    /** The app this server serves, whose own scheme ends a login in a custom tab. */
    private static final String APP_PACKAGE = "com.evratec.TurboTeam";

    private ServicesBackend() throws Exception {
        context = makeContext();
        // The app trusts this server's own certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        server = bind(0);
        port = server.getAddress().getPort();
    }

    /** Starts the server once per process and returns it. */
    public static synchronized ServicesBackend start() {
        if (instance == null) {
            try {
                instance = new ServicesBackend();
            } catch (Exception e) {
                throw new IllegalStateException("The services backend couldn't start", e);
            }
        }
        return instance;
    }

    /**
     * Routes the SDK's placeholder hosts (*.example) to this server through a tunnelling proxy on
     * loopback, as if they resolved here; the hosts named down refuse the tunnel.
     */
    public synchronized void routePlaceholderHosts(String... downHosts) throws IOException {
        this.downHosts.clear();
        this.downHosts.addAll(java.util.Arrays.asList(downHosts));
        if (proxy != null) return;
        proxy = new java.net.ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        java.net.Proxy route = new java.net.Proxy(java.net.Proxy.Type.HTTP, proxy.getLocalSocketAddress());
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public List<java.net.Proxy> select(java.net.URI uri) {
                boolean placeholder = uri.getHost() != null && (uri.getHost().endsWith(".example") || ACCOUNT_HOSTS.contains(uri.getHost()));
                return Collections.singletonList(placeholder ? route : java.net.Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, IOException e) {
            }
        });
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    java.net.Socket client = proxy.accept();
                    Thread tunnel = new Thread(() -> tunnel(client), "backend tunnel");
                    tunnel.setDaemon(true);
                    tunnel.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "backend proxy");
        accept.setDaemon(true);
        accept.start();
    }

    private void tunnel(java.net.Socket client) {
        try (java.net.Socket in = client) {
            InputStream from = in.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = from.read();
                if (b < 0) return;
                head.append((char) b);
            }
            // "CONNECT host:443 HTTP/1.1"
            String host = head.toString().split(" ")[1].split(":")[0];
            OutputStream to = in.getOutputStream();
            if (downHosts.contains(host) || server == null) {
                to.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (java.net.Socket out = new java.net.Socket(InetAddress.getLoopbackAddress(), port)) {
                to.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Thread back = new Thread(() -> {
                    try {
                        out.getInputStream().transferTo(to);
                    } catch (IOException ignored) {
                    }
                });
                back.setDaemon(true);
                back.start();
                from.transferTo(out.getOutputStream());
                out.shutdownOutput();
                back.join(5000);
            }
        } catch (Exception ignored) {
        }
    }

    /** The host to give MRGService.setHost. */
    public String host() {
        return "localhost:" + port;
    }

    /** While down, nothing listens on the port. */
    public synchronized void setDown(boolean down) throws Exception {
        if (down && server != null) {
            server.stop(0);
            server = null;
        } else if (!down && server == null) {
            for (int i = 0; ; i++) {
                try {
                    server = bind(port);
                    return;
                } catch (BindException e) {
                    if (i == 50) throw e;
                    Thread.sleep(100);
                }
            }
        }
    }

    /** The config that api/{app_id}/config answers with. */
    public void setConfig(JSONObject config) {
        this.config = config;
    }

    /** The compliance that the GDPR module's requests get from now on. */
    public void setCompliance(JSONObject compliance) {
        this.compliance = compliance;
    }

    /** The parent agreed, through the link of the e-mail this server sent to the address. */
    public void confirmParentEmail(String email) {
        confirmedEmails.add(email);
    }

    /** The server's clock runs this many seconds ahead of the machine's. */
    public void setClockOffset(long seconds) {
        clockOffset = seconds;
    }

    /** The next count requests whose path contains the text are answered 503, as by an overloaded server. */
    public synchronized void failNext(String path, int count) {
        failPath = path;
        failures = count;
    }

    public String deviceToken() {
        return deviceToken;
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The receipts sent for validation (BankCheckReceipt's POST), in order. */
    public List<JSONObject> receipts() {
        synchronized (receipts) {
            return new ArrayList<>(receipts.values());
        }
    }

    /** A store stand-in sold this transaction, paid by a test's own call: the server validates it. */
    public static void paid(String transactionId) {
        paidTransactions.add(transactionId);
    }

    /** The web checkout sells this product (productId, marketUrl, title, price, currency). */
    public void sellOnWeb(JSONObject product) {
        webProducts.add(product);
    }

    /** The web checkout is available in this country. */
    public void openWebCheckoutIn(String country) {
        webCountries.add(country);
    }

    /** The checkout page took the payment of an order of this product; returns the order id. */
    public String payOnWeb(String productId) {
        String orderId = "order-" + UUID.randomUUID();
        webOrders.put(orderId, productId);
        return orderId;
    }

    /** Waits up to timeoutMs for a request whose path contains the text and, when given, whose action is the one named. */
    public Received await(String path, String action, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (Received r : received()) {
                if (r.path.contains(path) && (action == null || action.equals(r.query.get("action")))) {
                    return r;
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** How long the MY.GAMES access tokens it issues from now on live, in seconds. */
    public void setAccountTokenLifetime(long seconds) {
        accountTokenLifetime = seconds;
    }

    /** Whether the MY.GAMES access tokens it issues from now on end in base64 padding, "==". */
    public void setAccountTokenPadded(boolean padded) {
        accountTokenPadded = padded;
    }

    /**
     * The user completes the MY.GAMES login page at pageUrl (the authorize URL the app opened) as
     * the given user: answers the page's redirect, with a code for that user and the page's state.
     */
    public String completeLogin(String pageUrl, String userId, String nickname) throws Exception {
        Map<String, String> query = parseForm(new java.net.URI(pageUrl).getRawQuery());
        String code = UUID.randomUUID().toString();
        accountCodes.put(code, userId);
        accountUsers.put(userId, new JSONObject().put("user_id", userId)
                .put("profile_fields", new JSONObject().put("nickname", nickname)));
        return query.get("redirect_uri") + "&code=" + code + "&state=" + query.get("state");
    }

    /** The user confirms, in the subscription page, the session its token names, as the given user. */
    public void confirmSession(String sessionToken, String userId, String nickname) throws Exception {
        accountUsers.put(userId, new JSONObject().put("user_id", userId)
                .put("profile_fields", new JSONObject().put("nickname", nickname)));
        confirmedSessions.put(sessionToken, userId);
    }

    /** The player subscribes, at the network's side, to the game's CRM channel of that type. */
    public void subscribe(String userId, String type) throws Exception {
        subscriptions.computeIfAbsent(userId, k -> new org.json.JSONArray())
                .put(new JSONObject().put("type", type).put("subscribedAt", now()));
    }

    private JSONObject accountTokens(String userId) throws Exception {
        String access = UUID.randomUUID() + (accountTokenPadded ? "==" : "");
        String refresh = UUID.randomUUID().toString();
        accountAccess.put(access, userId);
        accountRefresh.put(refresh, userId);
        return new JSONObject().put("access_token", access).put("refresh_token", refresh)
                .put("expires_in", accountTokenLifetime);
    }

    /** The MY.GAMES account server: login page, login redirect, token refresh and user. Null when not its path. */
    private Object[] account(String path, Map<String, String> query, Map<String, String> form, Map<String, String> headers)
            throws Exception {
        if (path.equals("/oauth2/")) {
            return new Object[]{200, "<html><body>MY.GAMES login</body></html>"};
        } else if (path.equals("/oauth2/token/")) {
            String user = accountRefresh.remove(form.getOrDefault("refresh_token", ""));
            return user == null ? new Object[]{401, new JSONObject().put("error", "invalid_grant").toString()}
                    : new Object[]{200, accountTokens(user).toString()};
        } else if (path.equals("/oauth2/user/")) {
            String user = accountAccess.get(query.getOrDefault("access_token", ""));
            return user == null ? new Object[]{401, new JSONObject().put("error", "invalid_token").toString()}
                    : new Object[]{200, accountUsers.get(user).toString()};
        } else if (path.equals("/pub/mygamesauth.php")) {
            // The code is traded for tokens, which go to the app's success page (its own scheme for a custom tab).
            String user = accountCodes.remove(query.getOrDefault("code", ""));
            if (user == null) return new Object[]{400, "unknown code"};
            JSONObject tokens = accountTokens(user);
            String scheme = "1".equals(query.get("support_scheme")) ? "mygms-" + APP_PACKAGE : "https";
            return new Object[]{302, scheme + "://" + headers.get("host") + "/pub/mygamesloginsuccess.php?access_token="
                    + java.net.URLEncoder.encode(tokens.getString("access_token"), StandardCharsets.UTF_8) + "&refresh_token=" + tokens.get("refresh_token")
                    + "&expires_in=" + tokens.get("expires_in") + "&state=" + query.get("state")};
        }
        return null;
    }

    private HttpsServer bind(int port) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
        server.start();
        return server;
    }

    private static SSLContext makeContext() throws Exception {
        File dir = Files.createTempDirectory("services-backend").toFile();
        File store = new File(dir, "backend.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,dns:main-host.example,dns:main-host-api.example,dns:reserve-host.example,dns:reserve-host-api.example,dns:account.my.games,dns:account.dev-my.games,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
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
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        Received request = new Received(exchange.getRequestMethod(), headers.get("host"), path, query, headers, body);
        received.add(request);
        Object[] page;
        try {
            page = account(path, query, parseForm(body), headers);
        } catch (Exception e) {
            page = new Object[]{400, String.valueOf(e)};
        }
        if (page != null) {
            request.code = (Integer) page[0];
            byte[] text = request.code == 302 ? new byte[0] : page[1].toString().getBytes(StandardCharsets.UTF_8);
            if (request.code == 302) exchange.getResponseHeaders().set("Location", page[1].toString());
            exchange.sendResponseHeaders(request.code, text.length == 0 ? -1 : text.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(text);
            }
            exchange.close();
            return;
        }
        int code = 200;
        JSONObject answer;
        try {
            if (path.endsWith("/oauth/token/")) {
                answer = token(parseForm(body));
                code = answer == null ? 401 : 200;
            } else if (path.startsWith("/api/")) {
                String auth = headers.getOrDefault("authorization", "");
                // An unknown token is refused with 405, on which the app asks for a new one.
                code = tokens.contains(auth.replace("Bearer ", "")) ? 200 : 405;
                answer = api(path, body, query);
                synchronized (this) {
                    if (code == 200 && failures > 0 && path.contains(failPath)) {
                        failures--;
                        code = 503;
                    }
                }
            } else if (path.endsWith("/pub/api.php")) {
                answer = pub(query.getOrDefault("action", ""), body.isEmpty() ? new JSONObject() : new JSONObject(body));
            } else if (path.endsWith("/pub/projectComplianceInfo.php")) {
                // The compliance (GDPR module) that this server holds for the project.
                synchronized (this) {
                    if (failures > 0 && path.contains(failPath)) {
                        failures--;
                        code = 503;
                    }
                }
                answer = new JSONObject().put("response", new JSONObject(compliance.toString())).put("serverTimeUnix", now());
            } else if (path.endsWith("/pub/checkDidomi.php")) {
                // Whether the consent platform (Didomi) is to be started for this client, as the compliance says.
                answer = new JSONObject().put("response", new JSONObject().put("showDidomi", compliance.optInt("showDidomi")));
            } else if (path.endsWith("/country2")) {
                // The client is on this machine, so its country is this machine's.
                answer = new JSONObject().put("country", Locale.getDefault().getCountry()).put("region", "").put("city", "");
            } else {
                answer = new JSONObject().put("response", "OK");
            }
        } catch (Exception e) {
            code = 400;
            answer = new JSONObject(Collections.singletonMap("error", String.valueOf(e.getMessage())));
        }
        request.code = code;
        byte[] out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(code, -1);
        } else {
            exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        }
        exchange.close();
    }

    private long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    private JSONObject token(Map<String, String> form) throws Exception {
        if (!"client_credentials".equals(form.get("grant_type")) || form.getOrDefault("client_id", "").isEmpty()) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return new JSONObject().put("access_token", token).put("token_type", "Bearer").put("scope", "")
                .put("expires_in", 3600).put("access_token_expire", now() + 3600);
    }

    private JSONObject api(String path, String body, Map<String, String> query) throws Exception {
        // The action is the path after api/{app_id}/, as "event_metrics_add".
        String[] parts = path.split("/");
        List<String> tail = new ArrayList<>();
        for (int i = 3; i < parts.length; i++) tail.add(parts[i]);
        String action = String.join("_", tail);
        JSONObject answer = new JSONObject().put("action", action).put("currentTime", now());
        if (action.equals("myGamesAuth_checkConfirm")) {
            // A session that the user confirmed gives its user's tokens, once; any other is refused.
            String user = confirmedSessions.remove(new JSONObject(body).optString("sessionToken"));
            if (user == null) throw new IllegalArgumentException("unknown session token");
            JSONObject tokens = accountTokens(user);
            return answer.put("response", new JSONObject().put("accessToken", tokens.get("access_token"))
                    .put("refreshToken", tokens.get("refresh_token")).put("expires_in", tokens.get("expires_in"))
                    .put("userData", accountUsers.get(user)));
        } else if (action.equals("subscriptions_social_deepLink")) {
            JSONObject request = new JSONObject(body);
            JSONObject link = new JSONObject().put("url", "https://t.me/" + request.getString("type") + "?start="
                    + request.getString("userId")).put("expiresAt", now() + 600)
                    .put("subscribed", subscriptions.containsKey(request.getString("userId")));
            return answer.put("response", link);
        } else if (action.equals("v2_subscriptions_get")) {
            return answer.put("response", subscriptions.getOrDefault(query.getOrDefault("userId", ""), new org.json.JSONArray()));
        }
        if (action.equals("payments_android_purchase")) {
            return answer.put("response", validation(new JSONObject(body)));
        }
        if (action.equals("email_create")) {
            // A parent's e-mail (COPPA): a token to check it by; the parent's answer is pending.
            String email = new JSONObject(body).getString("email");
            String token = UUID.randomUUID().toString();
            parentEmails.put(token, email);
            return answer.put("response", new JSONObject().put("email", email).put("token", token));
        }
        if (action.equals("email_check")) {
            org.json.JSONArray tokens = new JSONObject(body).getJSONArray("token");
            org.json.JSONArray states = new org.json.JSONArray();
            for (int i = 0; i < tokens.length(); i++) {
                String email = parentEmails.get(tokens.getString(i));
                states.put(new JSONObject().put("token", tokens.getString(i)).put("valid", email != null)
                        .put("proceeded", email != null && confirmedEmails.contains(email)));
            }
            return answer.put("response", states);
        }
        if (action.startsWith("payments_mygames_") || action.startsWith("payments_plutus_")) {
            return answer.put("response", webCheckout(action, new JSONObject(body)));
        }
        return answer.put("response", action.equals("config") ? config : new JSONObject().put("status", "OK"));
    }

    /**
     * A purchase to validate is valid, at the price of the products it names, when a store sold its
     * order (paid by a test's own call); any other is answered invalid (status -1). An order validated
     * before (by a receipt too) is not the first client validation.
     */
    private static JSONObject validation(JSONObject purchase) throws Exception {
        String orderId = new JSONObject(purchase.get("transactionReceipt").toString()).optString("orderId");
        int status = paidTransactions.contains(orderId) ? 0 : -1;
        boolean first = status == 0 && validatedTransactions.add(orderId);
        org.json.JSONArray products = new org.json.JSONArray();
        org.json.JSONArray details = purchase.optJSONArray("productDetails");
        for (int i = 0; details != null && i < details.length(); i++) {
            JSONObject product = details.getJSONObject(i);
            org.json.JSONArray offers = product.optJSONArray("oneTimePurchaseOfferDetails");
            JSONObject offer = offers != null && offers.length() > 0 ? offers.getJSONObject(0) : new JSONObject();
            double price = offer.optLong("priceAmountMicros") / 1_000_000d;
            products.put(new JSONObject().put("productId", product.optString("productId")).put("price", price)
                    .put("currency", offer.optString("priceCurrencyCode", "USD")).put("paymentAmount", price)
                    .put("quantity", 1).put("status", status).put("isSubscription", purchase.optBoolean("isSubscription"))
                    .put("isFirstClientValidation", first));
        }
        return new JSONObject().put("status", status).put("transactionId", orderId).put("sendToAf", true).put("products", products);
    }

    private JSONObject pub(String action, JSONObject post) throws Exception {
        // A test project's app is told so, and then sends its logs.
        JSONObject answer = new JSONObject().put("action", action).put("currentTime", now())
                .put("isTest", config.optBoolean("testProject") ? "1" : "0");
        switch (action) {
            case "userLogin":
                JSONObject user = post.optJSONObject("user");
                lastUserId = user != null ? user.optString("userId", lastUserId) : lastUserId;
                break;
            case "deviceToken":
                deviceToken = post.optString("deviceToken");
                break;
            case "userJsonData":
                userData.put(post.optString("userId"), post.optString("jsonDada"));
                break;
            case "ServerData":
            case "PromoBanners":
                JSONObject client = new JSONObject().put("userId", lastUserId).put("jsonData", userData.getOrDefault(lastUserId, ""));
                return answer.put("response", new JSONObject().put("client", client));
            case "BankCheckReceipt":
                return receipt(answer, post);
            default:
                break;
        }
        return answer.put("response", "OK");
    }

    /**
     * A receipt of a transaction that a store sold (paid by a test's own call) is kept and validated
     * at the price it names; any other is refused. A transaction sent before is answered as the same
     * purchase, validated again (isFirstClientValidation false), for its user only.
     */
    private JSONObject receipt(JSONObject answer, JSONObject post) throws Exception {
        String transactionId = post.optString("transactionId");
        if (!paidTransactions.contains(transactionId)) {
            return answer.put("errorText", "No store sold the receipt's transaction");
        }
        JSONObject kept = receipts.putIfAbsent(transactionId, post);
        if (kept != null && !kept.optString("userId").equals(post.optString("userId"))) {
            return answer.put("errorText", "The receipt was validated for another user");
        }
        boolean first = kept == null && validatedTransactions.add(transactionId);
        JSONObject product = post.optJSONObject("product") != null ? post.getJSONObject("product") : new JSONObject();
        String sku = product.optString("productIdentifier", post.optString("transactionIdentifier"));
        double price = product.optDouble("price", 0);
        JSONObject item = new JSONObject().put("productId", sku).put("price", price)
                .put("currency", product.optString("localeIdentifier", "USD")).put("paymentAmount", price).put("quantity", 1);
        JSONObject response = new JSONObject().put("status", 0).put("transactionId", transactionId)
                .put("developerPayload", post.optString("developerPayload")).put("isTrialPeriod", false)
                .put("isTestPurchase", false).put("isSubscription", "subs".equals(post.optString("productType")))
                .put("isFirstPaymentUser", receipts.size() == 1).put("isFirstClientValidation", first)
                .put("products", new org.json.JSONArray().put(item));
        return answer.put("sq", sku).put("status", 0).put("isFirstClientValidation", first).put("paymentAmount", price)
                .put("isTrialPeriod", false).put("isTestPurchase", 0).put("response", response);
    }

    private JSONObject webCheckout(String action, JSONObject body) throws Exception {
        switch (action) {
            case "payments_mygames_products":
                org.json.JSONArray products = new org.json.JSONArray();
                String wanted = String.valueOf(body.optJSONArray("productIds"));
                for (JSONObject product : new ArrayList<>(webProducts)) {
                    if (wanted.contains(JSONObject.quote(product.optString("productId")))) {
                        products.put(product.toString());
                    }
                }
                return new JSONObject().put("products", products).put("windowTitle", "Store");
            case "payments_mygames_availability":
                String store = body.optString("storeCountryCode");
                String custom = body.optString("customStoreCountryCode");
                // The game's own store country wins over the store's, then the device's.
                String country = !custom.isEmpty() ? custom : !store.isEmpty() ? store : body.optString("country");
                return new JSONObject().put("available", webCountries.contains(country)).put("countryCode", country)
                        .put("decisionSource", !custom.isEmpty() ? "customStore" : !store.isEmpty() ? "store" : "geoIp");
            default:
                String orderId = body.optString("marketPurchaseToken");
                if (!webOrders.containsKey(orderId)) {
                    throw new IllegalArgumentException("Unknown order: " + orderId);
                }
                return new JSONObject().put("paymentId", "pay-" + orderId);
        }
    }
}
