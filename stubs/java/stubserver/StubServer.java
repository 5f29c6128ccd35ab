/*
 * Stand-in for every server the app calls (the hosts in stubs/hosts resolve to 127.0.0.1): HTTP on
 * port 80 and HTTPS on 443, one handler for both. Static files come from stubs/data/<host><path>
 * (index.html for a folder); the game, sign-in, vivo, IP, risk, comment and payment-order
 * endpoints answer from each request.
 * Every response carries a Date header (the app's server time). State lives in a map kept in the
 * system properties, so every class loader's copy of this class shares one server.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final File DATA = new File("stubs/data");
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";
    @SuppressWarnings("unchecked")
    private static final Map<String, Object> STATE = (Map<String, Object>) System.getProperties()
            .computeIfAbsent("stubserver.state", k -> new ConcurrentHashMap<String, Object>());

    /** The address the hosts file (-Djdk.net.hosts.file) maps the app's hosts to. */
    private static String hostsAddress() throws IOException {
        for (String line : Files.readAllLines(new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts")).toPath())) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                return line.trim().split("\\s+")[0];
            }
        }
        return "127.0.0.1";
    }

    public static synchronized void start() {
        if (STATE.containsKey("started")) {
            return;
        }
        // The dispatchers inherit the daemon flag of this thread: the server never keeps the JVM alive.
        Thread thread = new Thread(() -> {
            try {
                String address = hostsAddress();
                HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                for (HttpServer server : new HttpServer[]{http, https}) {
                    server.createContext("/", StubServer::handle);
                    server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                        Thread worker = new Thread(runnable);
                        worker.setDaemon(true);
                        return worker;
                    }));
                    server.start();
                }
                STATE.put("started", true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!STATE.containsKey("started")) {
            throw new IllegalStateException("stub server did not start");
        }
    }

    /** The risk level the risk query answers (default PASS). */
    public static void setRiskLevel(String riskLevel) {
        STATE.put("riskLevel", riskLevel);
    }

    /** Makes host+path (e.g. "update.example/dream_upgrade.json") answer this status and body until reset(). */
    public static void override(String hostPath, int status, String body) {
        store("overrides").put(hostPath, status + "\n" + body);
    }

    /** Back to the defaults: no overrides, risk level PASS, no recorded requests. */
    public static void reset() {
        store("overrides").clear();
        STATE.remove("riskLevel");
        requests().clear();
    }

    /** Every request so far, as "METHOD host path?query" plus "\n" and the body when there is one. */
    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        return (List<String>) STATE.computeIfAbsent("requests", k -> Collections.synchronizedList(new ArrayList<String>()));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> store(String name) {
        return (Map<String, String>) STATE.computeIfAbsent(name, k -> new ConcurrentHashMap<String, String>());
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stubserver").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub-server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        // Robolectric puts Conscrypt first among the providers, and the JDK's TLS classes fail to
        // initialize with it (EC parameters): they initialize here, once, without it.
        Provider[] providers = Security.getProviders();
        Security.removeProvider("Conscrypt");
        try {
            context.createSSLEngine();
        } finally {
            for (int i = 0; i < providers.length; i++) {
                if (providers[i].getName().equals("Conscrypt")) {
                    Security.insertProviderAt(providers[i], i + 1);
                }
            }
        }
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            // From the raw target: URI would read "//oauth/..." (Douyin's URLs) as a host.
            String[] target = exchange.getRequestURI().toString().split("\\?", 2);
            String path = URLDecoder.decode(target[0], StandardCharsets.UTF_8).replaceAll("/{2,}", "/");
            String query = target.length > 1 ? target[1] : null;
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests().add(exchange.getRequestMethod() + " " + host + path + (query == null ? "" : "?" + query)
                    + (body.isEmpty() ? "" : "\n" + body));
            Map<String, String> params = params(query);
            if (body.contains("=") && !body.trim().startsWith("{")) {
                params.putAll(params(body));
            }
            JsonObject json = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : null;
            String remoteIp = exchange.getRemoteAddress().getAddress().getHostAddress();

            String override = store("overrides").get(host + path);
            if (override != null) {
                String[] answer = override.split("\n", 2);
                send(exchange, Integer.parseInt(answer[0]), answer[1].getBytes(StandardCharsets.UTF_8));
            } else if (json != null && json.has("#auth")) {
                send(exchange, 200, game(json));
            } else if (path.equals("/sns/oauth2/access_token")) {
                send(exchange, 200, weChatToken(params));
            } else if (path.equals("/sns/userinfo")) {
                send(exchange, 200, weChatUser(params));
            } else if (path.equals("/oauth/access_token")) {
                send(exchange, 200, douyinToken(params));
            } else if (path.equals("/oauth/userinfo")) {
                send(exchange, 200, douyinUser(params));
            } else if (path.equals("/openapi/v1/oauth2/refreshToken")) {
                send(exchange, 200, vivoRefreshToken(params));
            } else if (path.equals("/openapi/v1/advertiser/behavior/upload")) {
                send(exchange, 200, vivoUpload(params, json));
            } else if (host.equals("ip.cn") && path.equals("/api/index")) {
                send(exchange, 200, obj("rs", 1, "code", 0, "ip", remoteIp, "address", "local", "isDomain", 0));
            } else if (path.equals("/api/ip")) {
                send(exchange, 200, obj("code", 0, "data", obj("ip", remoteIp)));
            } else if (path.equals("/rta/queryActivation")) {
                send(exchange, 200, risk(params, remoteIp));
            } else if (path.endsWith("/subject/get.subject.info")) {
                send(exchange, 200, comments(exchange, host, json));
            } else if (host.equals("payment.example") && path.equals("/api/wxorder")) {
                send(exchange, 200, weChatOrder(params));
            } else if (host.equals("payment.example") && path.equals("/api/aliorder")) {
                send(exchange, 200, aliOrder(params).getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(DATA, host + path);
                if (file.isDirectory()) {
                    file = new File(file, "index.html");
                }
                if (file.isFile()) {
                    exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, obj("code", 404, "message", "not found: " + host + path));
                }
            }
        } catch (Exception e) {
            send(exchange, 500, obj("code", 500, "message", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    /**
     * The game server (logIn.ServerUtil): the body is signed and its "data" is Base64 with | _ @
     * for / + =. "commlogin" keeps one user per platform and openid; "save" merges the works sent
     * (a JSON array) into the uid's by imgInfoId; any other type ("load") answers the uid's works.
     */
    private static JsonObject game(JsonObject request) throws Exception {
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
            if (entry.getKey().equals("#auth")) {
                break;
            }
            signed.append(entry.getKey()).append(entry.getValue().getAsString());
        }
        if (!md5(signed + SIGN_SALT).equals(request.get("#auth").getAsString())) {
            return obj("state", "error", "msg", "bad sign");
        }
        String type = request.get("type").getAsString();
        String uid = request.get("uid").getAsString();
        String data = new String(Base64.getDecoder().decode(request.get("data").getAsString()
                .replace("|", "/").replace("_", "+").replace("@", "=")), StandardCharsets.UTF_8);
        Map<String, String> users = store("users");
        Map<String, String> saves = store("saves");
        if (type.equals("commlogin")) {
            JsonObject info = JsonParser.parseString(data).getAsJsonObject();
            String key = info.get("pt").getAsString() + ":" + info.get("openid").getAsString();
            JsonObject user = JsonParser.parseString(users.computeIfAbsent(key,
                    k -> obj("cid", 1000 + users.size(), "uid", UUID.randomUUID().toString()).toString())).getAsJsonObject();
            return obj("state", "ok", "data", base64(obj("user", user, "opendb", info).toString()));
        } else if (type.equals("save")) {
            Map<String, JsonElement> works = new LinkedHashMap<>();
            for (JsonElement work : JsonParser.parseString(saves.getOrDefault(uid, "[]")).getAsJsonArray()) {
                works.put(work.getAsJsonObject().get("imgInfoId").getAsString(), work);
            }
            for (JsonElement work : JsonParser.parseString(data).getAsJsonArray()) {
                works.put(work.getAsJsonObject().get("imgInfoId").getAsString(), work);
            }
            JsonArray merged = new JsonArray();
            works.values().forEach(merged::add);
            saves.put(uid, merged.toString());
            return obj("state", "ok", "msg", "success");
        }
        return obj("state", "ok", "data", base64(saves.getOrDefault(uid, "[]")));
    }

    /** WeChat: the openid follows from the auth code, the access token from the openid. */
    private static JsonObject weChatToken(Map<String, String> params) throws Exception {
        String code = params.get("code");
        // Any non-empty code with an appid is accepted, any number of times, and no secret or
        // grant_type is checked. WeChat's endpoint requires those and takes each code only once.
        // Here the same code always gives the same openid: "wx" plus the first 16 hex digits of
        // the code's MD5.
        if (code == null || code.isEmpty() || params.get("appid") == null) {
            return obj("errcode", 40029, "errmsg", "invalid code");
        }
        String openId = "wx" + md5(code).substring(0, 16);
        return obj("access_token", "at_" + openId, "expires_in", 7200, "refresh_token", "rt_" + openId,
                "openid", openId, "scope", "snsapi_userinfo", "unionid", "un_" + openId);
    }

    private static JsonObject weChatUser(Map<String, String> params) {
        String openId = params.get("openid");
        // A token passes when it is "at_" plus the openid, and it never expires. WeChat checks
        // that it issued the token and that the token is still valid.
        if (openId == null || !("at_" + openId).equals(params.get("access_token"))) {
            return obj("errcode", 40001, "errmsg", "invalid credential");
        }
        return obj("openid", openId, "nickname", "微信用户" + openId.substring(openId.length() - 4), "sex", 1,
                "province", "Guangdong", "city", "Shenzhen", "country", "CN",
                "headimgurl", "http://img.example/avatar/" + openId + ".png", "unionid", "un_" + openId);
    }

    /** Douyin: the same scheme as WeChat, answers wrapped in "data". */
    private static JsonObject douyinToken(Map<String, String> params) throws Exception {
        String code = params.get("code");
        // Only the code is checked. Douyin's endpoint also requires the client_key and
        // client_secret, which this ignores.
        if (code == null || code.isEmpty()) {
            return obj("message", "error", "data", obj("error_code", 10008, "description", "invalid code"));
        }
        String openId = "dy" + md5(code).substring(0, 16);
        return obj("message", "success", "data", obj("error_code", 0, "access_token", "at_" + openId,
                "open_id", openId, "expires_in", 86400));
    }

    private static JsonObject douyinUser(Map<String, String> params) {
        String openId = params.get("open_id");
        if (openId == null || !("at_" + openId).equals(params.get("access_token"))) {
            return obj("message", "error", "data", obj("error_code", 2190008, "description", "access_token invalid"));
        }
        return obj("message", "success", "data", obj("error_code", 0, "open_id", openId, "union_id", "un_" + openId,
                "nickname", "抖音用户" + openId.substring(openId.length() - 4), "avatar", "http://img.example/avatar/" + openId + ".png",
                "city", "Shenzhen", "province", "Guangdong", "gender", 2));
    }

    /** vivo: a token pair for a client that sends its id, secret and refresh token; code 200 is success. */
    private static JsonObject vivoRefreshToken(Map<String, String> params) {
        String refreshToken = params.get("refresh_token");
        if (empty(params.get("client_id")) || empty(params.get("client_secret")) || empty(refreshToken)) {
            return obj("code", 40001, "message", "invalid client");
        }
        String stamp = Long.toHexString(System.currentTimeMillis());
        long now = System.currentTimeMillis();
        return obj("code", 200, "message", "success", "data", obj("access_token", "vat_" + stamp,
                "refresh_token", "vrt_" + stamp, "token_date", now + 86400000L, "refresh_token_date", now + 30 * 86400000L));
    }

    private static JsonObject vivoUpload(Map<String, String> params, JsonObject body) {
        if (empty(params.get("access_token")) || empty(params.get("timestamp")) || empty(params.get("nonce"))) {
            return obj("code", 40001, "message", "access_token, timestamp and nonce are required");
        }
        if (body == null || !body.has("dataList") || body.getAsJsonArray("dataList").size() == 0) {
            return obj("code", 40002, "message", "dataList is empty");
        }
        return obj("code", 200, "message", "success", "data", obj("received", body.getAsJsonArray("dataList").size()));
    }

    /**
     * The device risk query. "records" holds the result; its values have no spaces, so the map's
     * toString() reads back as lenient JSON the way the app parses it.
     */
    private static JsonObject risk(Map<String, String> params, String remoteIp) {
        String requestId = UUID.randomUUID().toString();
        if (empty(params.get("accessKey")) || empty(params.get("deviceId"))) {
            return obj("code", 1902, "message", "invalid_argument", "requestId", requestId);
        }
        String riskLevel = (String) STATE.getOrDefault("riskLevel", "PASS");
        JsonObject detail = obj("model", "M1000", "description", riskLevel.toLowerCase(), "riskType", "none",
                "ip_country", "CN", "ip_province", "local", "ip_city", "local", "ip", remoteIp, "hits", new JsonArray());
        return obj("code", 1100, "message", "success", "requestId", requestId,
                "records", obj("riskLevel", riskLevel, "code", 1100, "message", "success", "requestId", requestId,
                        "deviceId", params.get("deviceId"), "detail", detail));
    }

    /** Comments of a picture: stubs/data/<host>/subject/<module_id>.json when there is one (a JSON array). */
    private static JsonObject comments(HttpExchange exchange, String host, JsonObject request) throws IOException {
        String moduleId = request == null || !request.has("module_id") ? "" : request.get("module_id").getAsString();
        File file = new File(DATA, host + "/subject/" + moduleId + ".json");
        JsonArray list = file.isFile() ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray() : new JsonArray();
        String scheme = exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
        return obj("code", 0, "comments_info", list, "subject_info",
                obj("module_id", moduleId, "detail_url", scheme + "://" + host + "/#/topic/6?module_id=" + moduleId));
    }

    /** A WeChat prepay order for the user, price and content sent (an order pays nothing by itself). */
    private static JsonObject weChatOrder(Map<String, String> params) throws Exception {
        if (empty(params.get("user_id")) || empty(params.get("price"))) {
            return obj("code", 400, "message", "user_id and price are required");
        }
        String prepayId = "wx" + md5(params.get("user_id") + params.get("price") + params.get("content") + System.nanoTime());
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The sign covers only prepayid, noncestr and timestamp and uses no key. WeChat Pay signs
        // appid, partnerid, prepayid, package, noncestr and timestamp with the merchant key.
        return obj("partnerid", "1900000109", "prepayid", prepayId, "noncestr", nonce, "timestamp", timestamp,
                "package", "Sign=WXPay", "sign", md5(prepayId + nonce + timestamp).toUpperCase());
    }

    /** An Alipay order string for the user, price and content sent; empty when one is missing. */
    private static String aliOrder(Map<String, String> params) throws Exception {
        if (empty(params.get("user_id")) || empty(params.get("price"))) {
            return "";
        }
        String tradeNo = md5(params.get("user_id") + params.get("price") + System.nanoTime());
        String biz = obj("out_trade_no", tradeNo, "total_amount", params.get("price"),
                "subject", String.valueOf(params.get("content")), "passback_params", params.get("user_id")).toString();
        String order = "app_id=2021000000000000&biz_content=" + java.net.URLEncoder.encode(biz, StandardCharsets.UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&version=1.0";
        // The sign is the MD5 hex of the encoded string, although sign_type says RSA2. Alipay
        // order strings carry a Base64 SHA256withRSA signature over the sorted, unencoded
        // parameters.
        return order + "&sign=" + md5(order);
    }

    private static Map<String, String> params(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            object.add((String) keyValues[i], value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
        }
        return object;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))
                .replace("/", "|").replace("+", "_").replace("=", "@");
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".svg")) return "image/svg+xml";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, JsonObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
