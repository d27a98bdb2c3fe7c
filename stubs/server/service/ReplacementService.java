/*
 * A replacement of the app's back end (https://api.service.example/v1) for this machine only.
 * It is not the real service: it is a small JSON-over-HTTPS server written from the app's
 * callers (BusinessUtils and the library model classes), keeping all state in memory.
 * SMS codes are printed on the console instead of being sent.
 * Failure respCodes: 100001 missing parameter, 100002 bad JSON, 100003 wrong SMS code,
 * 100004 not bound, 100005 unknown robot, 100006 not the admin, 100007 new admin not bound.
 */
package service;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReplacementService {
    /** Password of stubs/localhost.p12 (a test key, not a secret). */
    public static final String KEYSTORE_PASSWORD = "changeit";

    static final String OK = "000000";

    /** One user bound to one robot. */
    private static final class Binding {
        String userid, robot, role, mheadid, dNickName, bindTime;
        boolean admin;
    }

    /** A request failure that becomes a JSON error reply. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final PrintStream console;
    private final Path robotsFile;
    private final Set<String> robots = ConcurrentHashMap.newKeySet();
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    /** Route handlers: request parameters in, reply out (or a Fail). */
    private final Map<String, Function<Map<String, String>, JsonObject>> routes = new HashMap<>();
    private final Object lock = new Object();

    // State, guarded by lock.
    private final Map<String, String> lastCodes = new HashMap<>();
    /** All bindings in binding order, keyed by robot + " " + user. */
    private final Map<String, Binding> bindings = new LinkedHashMap<>();

    private HttpsServer server;
    private ExecutorService executor;
    private int port;

    public ReplacementService(PrintStream console, Path robotsFile) {
        this.console = console;
        this.robotsFile = robotsFile;
        routes.put("/getAuthCode", this::getAuthCode);
        routes.put("/login", this::login);
        routes.put("/getToken", this::getToken);
        routes.put("/getDeviceList", this::getDeviceList);
        routes.put("/getUserList", this::getUserList);
        routes.put("/bindDevice", this::bindDevice);
        routes.put("/unbindDevice", this::unbindDevice);
        routes.put("/transferAdmin", this::transferAdmin);
    }

    /** Reads the robots, starts HTTPS on 127.0.0.1:port (0 = any free port), returns the port. */
    public int start(int port) throws IOException {
        Files.readAllLines(robotsFile, StandardCharsets.UTF_8).stream().map(String::trim)
                .filter(id -> !id.isEmpty() && !id.startsWith("#")).forEach(robots::add);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::serve);
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public String baseUrl() {
        return "https://localhost:" + port + "/v1";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Built on each start (not statically), from the PKCS12 key. */
    private SSLContext sslContext() throws IOException {
        Path p12 = robotsFile.toAbsolutePath().resolveSibling("localhost.p12");
        if (!Files.exists(p12)) {
            p12 = Paths.get("stubs/localhost.p12"); // relative to /work/main
        }
        try (InputStream in = Files.newInputStream(p12)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            String algorithm = KeyManagerFactory.getDefaultAlgorithm();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load " + p12, e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            var route = routes.get(path.startsWith("/v1/") ? path.substring(3) : "");
            if (route == null || !"POST".equals(ex.getRequestMethod())) {
                // Unknown route, or a known one with another method.
                send(ex, route == null ? 404 : 405, "{}");
                return;
            }
            JsonObject out;
            try {
                out = route.apply(readParams(ex));
            } catch (Fail f) {
                out = reply(f.code, f.getMessage());
            }
            send(ex, 200, gson.toJson(out));
        } finally {
            ex.close();
        }
    }

    /** The body must be a JSON object; its primitive values are taken as strings. */
    private Map<String, String> readParams(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // getAsJsonObject throws if the body is not a JSON object.
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    params.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new Fail("100002", "请求格式错误");
        }
        return params;
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A required parameter; empty or the text "null" counts as missing. */
    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty() || "null".equals(v)) {
            throw new Fail("100001", "缺少参数 " + key);
        }
        return v.trim();
    }

    /** A random token (32 hex digits, from a SecureRandom-backed UUID). */
    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A reply with respCode and message; a success handler adds its fields. */
    private static JsonObject reply(String code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("respCode", code);
        r.addProperty("message", message);
        return r;
    }

    /** The request's duserid, which must be a known robot. */
    private String knownRobot(Map<String, String> p) {
        String robot = need(p, "duserid");
        if (!robots.contains(robot)) {
            throw new Fail("100005", "没有找到设备信息");
        }
        return robot;
    }

    private JsonObject getAuthCode(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "").trim();
        if (mobile.isEmpty()) {
            throw new Fail("100001", "手机号不能为空");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (lock) {
            lastCodes.put(mobile, code);
            // Stands in for the SMS gateway.
            console.println("SMS to " + mobile + ": " + code);
            console.flush();
        }
        return reply(OK, "验证码已发送");
    }

    private JsonObject login(Map<String, String> p) {
        String mobile = need(p, "mobile");
        String code = p.getOrDefault("authCode", "").trim();
        synchronized (lock) {
            if (code.isEmpty() || !code.equals(lastCodes.get(mobile))) {
                throw new Fail("100003", "验证码错误");
            }
        }
        JsonObject r = reply(OK, "登录成功");
        r.addProperty("data", newToken());
        return r;
    }

    private JsonObject getToken(Map<String, String> p) {
        need(p, "userid");
        String isDevice = p.getOrDefault("isDevice", "");
        if (!"0".equals(isDevice) && !"1".equals(isDevice)) {
            throw new Fail("100001", "参数 isDevice 错误");
        }
        JsonObject r = reply(OK, "成功");
        r.addProperty("data", newToken());
        return r;
    }

    private JsonObject getDeviceList(Map<String, String> p) {
        String user = need(p, "muserid");
        return listReply(b -> b.userid.equals(user), true);
    }

    private JsonObject getUserList(Map<String, String> p) {
        String robot = knownRobot(p);
        return listReply(b -> b.robot.equals(robot), false);
    }

    /** Matching bindings in binding order, as DeviceModel items (asDevices) or UserInfo items. */
    private JsonObject listReply(Predicate<Binding> match, boolean asDevices) {
        JsonArray data = new JsonArray();
        synchronized (lock) {
            for (Binding b : bindings.values()) {
                if (match.test(b)) {
                    JsonObject d = new JsonObject();
                    d.addProperty("userid", asDevices ? b.robot : b.userid);
                    d.addProperty("role", b.role);
                    d.addProperty("mheadid", b.mheadid);
                    d.addProperty("isAdmin", b.admin ? "1" : "0");
                    d.addProperty("bindTime", b.bindTime);
                    if (asDevices) {
                        d.addProperty("dNickName", b.dNickName);
                    }
                    data.add(d);
                }
            }
        }
        JsonObject r = reply(OK, "成功");
        r.add("data", data);
        return r;
    }

    /** The robot's first bound user, or null; the caller holds lock. */
    private Binding firstUser(String robot) {
        for (Binding b : bindings.values()) {
            if (b.robot.equals(robot)) {
                return b;
            }
        }
        return null;
    }

    private JsonObject bindDevice(Map<String, String> p) {
        String robot = knownRobot(p);
        String user = need(p, "muserid");
        Binding b;
        synchronized (lock) {
            b = bindings.get(robot + " " + user);
            if (b == null) {
                // A new binding; the robot's first user is its admin.
                b = new Binding();
                b.userid = user;
                b.robot = robot;
                b.admin = firstUser(robot) == null;
                b.bindTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                bindings.put(robot + " " + user, b);
            }
            b.role = p.getOrDefault("role", "");
            b.mheadid = p.getOrDefault("mheadid", "");
            b.dNickName = p.getOrDefault("dNickName", "");
        }
        JsonObject r = reply(OK, "绑定成功");
        r.addProperty("isAdmin", b.admin ? "1" : "0");
        return r;
    }

    private JsonObject unbindDevice(Map<String, String> p) {
        String robot = knownRobot(p);
        String user = need(p, "muserid");
        synchronized (lock) {
            Binding b = bindings.remove(robot + " " + user);
            if (b == null) {
                throw new Fail("100004", "未绑定该设备");
            }
            // If the admin leaves, the earliest remaining user takes over.
            Binding next = firstUser(robot);
            if (b.admin && next != null) {
                next.admin = true;
            }
        }
        return reply(OK, "解绑成功");
    }

    private JsonObject transferAdmin(Map<String, String> p) {
        String robot = knownRobot(p);
        String oldAdmin = need(p, "oldAdminUserid");
        String newAdmin = need(p, "newAdminUserid");
        synchronized (lock) {
            Binding from = bindings.get(robot + " " + oldAdmin);
            if (from == null || !from.admin) {
                throw new Fail("100006", "不是该设备的管理员");
            }
            Binding to = bindings.get(robot + " " + newAdmin);
            if (to == null) {
                throw new Fail("100007", "新管理员未绑定该设备");
            }
            from.admin = false;
            to.admin = true;
        }
        JsonObject r = reply(OK, "转让成功");
        r.addProperty("newAdminUserid", newAdmin);
        return r;
    }

    /** Serves on args[0] (default 8443) with stubs/robots.txt until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        Path robots = Paths.get("stubs/robots.txt");
        ReplacementService service = new ReplacementService(System.out, robots);
        service.start(port);
        System.out.println(service.baseUrl());
        System.out.flush();
    }
}
