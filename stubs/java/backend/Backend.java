// Stand-in for the app's backend: every host the app names (its base URL and the Domain-Name
// hosts base_app, base_node, ...) on one loopback HTTP server (the JDK's com.sun.net.httpserver).
// It answers the paths of the app's Retrofit interfaces and OkHttp calls from the data of a Store
// (seeded from stubs/backend/seed.json, held in memory), in the envelopes the app's converters
// parse. Routes come in groups, one class per job area with `static void register(Backend b)`,
// listed in the constructor; a route is `b.post("/some/path/{id}", c -> data)`.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    /** The one setting the app reads its base URL and domains from (a system property). */
    public static final String SERVER_PROPERTY = "hearttown.server";

    /** Answers a request: the data of a success envelope, a {@link Raw} body, or throws {@link Fail}. */
    public interface Handler {
        Object handle(Call c) throws Exception;
    }

    private final List<Object[]> routes = new ArrayList<>();  // {method, path segments, handler}
    private final Store store;
    private HttpServer server;

    public Backend(Store store) {
        this.store = store;
        StartRoutes.register(this);
        HouseRoutes.register(this);
        CarRoutes.register(this);
        FeedbackRoutes.register(this);
        PayRoutes.register(this);
        RewardsRoutes.register(this);
        SafeguardRoutes.register(this);
        FaceRoutes.register(this);
        GuardRoutes.register(this);
        SafeCallRoutes.register(this);
        ShakeRoutes.register(this);
        HomeRoutes.register(this);
    }

    private static Backend sRun;

    /**
     * The run's backend, seeded from the seed file and started on a free loopback port at the first
     * call (the app's helpers keep the URL they first read); each call points the app's setting at it.
     */
    public static synchronized Backend start() throws IOException {
        if (sRun == null) sRun = new Backend(Store.fromSeed()).listen(0);
        System.setProperty(SERVER_PROPERTY, sRun.url());
        return sRun;
    }

    public Backend listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
        server.start();
        return this;
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
    }

    public void get(String path, Handler h) {
        route("GET", path, h);
    }

    public void post(String path, Handler h) {
        route("POST", path, h);
    }

    /** A path segment "{name}" binds a parameter; a last segment "**" binds the rest of the path. */
    public void route(String method, String path, Handler h) {
        routes.add(new Object[]{method, segments(path), h});
    }

    private static String[] segments(String path) {
        String p = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            // The raw target: OkHttpHelper joins its base and paths into "//app/...", which the
            // parsed URI would read as a host.
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            Call c = new Call(this, ex, q < 0 ? null : target.substring(q + 1));
            Handler handler = match(ex.getRequestMethod(), segments(q < 0 ? target : target.substring(0, q)), c.pathParams);
            if (handler == null) throw new Fail(404, 404, "no such path: " + target);
            Object answer;
            synchronized (store) {
                answer = handler.handle(c);
            }
            if (answer instanceof Raw) {
                send(ex, 200, ((Raw) answer).type, ((Raw) answer).bytes);
            } else {
                JsonObject o = new JsonObject();
                o.addProperty("code", "0");
                o.addProperty("errorCode", 0);
                o.addProperty("msg", "success");
                o.addProperty("message", "success");
                o.add("data", answer == null ? JsonNull.INSTANCE : answer instanceof JsonElement ? (JsonElement) answer : new Gson().toJsonTree(answer));
                sendJson(ex, 200, o);
            }
        } catch (Fail f) {
            JsonObject o = new JsonObject();
            if (f.status == 200) {  // a refused request: the envelope's code and msg (no errorMessage, so the code reaches ResultException)
                o.addProperty("code", String.valueOf(f.code));
                o.addProperty("errorCode", 1);
                o.addProperty("msg", f.getMessage());
            } else {  // an HTTP error: the body CommSubscriber reads (its errorCode as digits)
                o.addProperty("errorCode", String.valueOf(f.code));
                o.addProperty("errorMessage", f.getMessage());
            }
            sendJson(ex, f.status, o);
        } catch (Exception e) {
            JsonObject o = new JsonObject();
            o.addProperty("errorCode", 500);
            o.addProperty("errorMessage", String.valueOf(e));
            sendJson(ex, 500, o);
        }
    }

    private Handler match(String method, String[] path, Map<String, String> params) {
        for (Object[] r : routes) {
            String[] t = (String[]) r[1];
            if (!r[0].equals(method)) continue;
            params.clear();
            int i = 0;
            for (; i < t.length && i < path.length; i++) {
                if (t[i].equals("**")) {
                    params.put("**", String.join("/", java.util.Arrays.copyOfRange(path, i, path.length)));
                    return (Handler) r[2];
                }
                if (t[i].startsWith("{")) params.put(t[i].substring(1, t[i].length() - 1), decode(path[i]));
                else if (!t[i].equals(path[i])) break;
            }
            if (i == t.length && i == path.length) return (Handler) r[2];
        }
        return null;
    }

    /** "{server}/" in any answer stands for this server's URL, so seed data can name its files. */
    private void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        String text = body.toString().replace("{server}/", url());
        send(ex, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return m;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return m;
    }

    /** One request: its path parameters, query, body (JSON object or form fields) and headers. */
    public static class Call {
        public final Backend backend;
        public final Store store;
        public final HttpExchange exchange;
        public final byte[] raw;
        final Map<String, String> pathParams = new HashMap<>();
        final Map<String, String> query;
        final JsonObject body;

        Call(Backend backend, HttpExchange ex, String query) throws IOException {
            this.backend = backend;
            this.store = backend.store;
            this.exchange = ex;
            this.query = form(query);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buff = new byte[8192];
                for (int n; (n = in.read(buff)) > 0; ) out.write(buff, 0, n);
            }
            raw = out.toByteArray();
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            String type = String.valueOf(header("Content-Type"));
            if (type.contains("x-www-form-urlencoded")) {
                body = new JsonObject();
                form(text).forEach(body::addProperty);
            } else {
                body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
            }
        }

        public String path(String name) {
            return pathParams.get(name);
        }

        public String query(String name) {
            return query.get(name);
        }

        public JsonObject body() {
            return body;
        }

        /** A parameter from the body, else the query, else the path; "" when absent. */
        public String param(String name) {
            String v = Store.str(body, name);
            if (v.isEmpty() && query.containsKey(name)) v = query.get(name);
            if (v.isEmpty() && pathParams.containsKey(name)) v = pathParams.get(name);
            return v;
        }

        public int intParam(String name, int def) {
            String v = param(name);
            return v.isEmpty() ? def : Integer.parseInt(v);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The user of the request's access-token (or Bearer) header, or null. */
        public JsonObject userOrNull() {
            String token = header("access-token");
            String auth = header("Authorization");
            if ((token == null || token.isEmpty()) && auth != null && auth.startsWith("Bearer ")) token = auth.substring(7);
            return token == null || token.isEmpty() ? null : store.first("users", "accessToken", token);
        }

        /** The signed-in user; without one the request fails with HTTP 401, as the app expects. */
        public JsonObject user() {
            JsonObject user = userOrNull();
            if (user == null) throw new Fail(401, 401, "请先登录");
            return user;
        }
    }

    /** A refused request: status 200 gives the envelope with this code, another status an HTTP error. */
    public static class Fail extends RuntimeException {
        final int status;
        final Object code;

        public Fail(String code, String message) {
            this(200, code, message);
        }

        public Fail(int status, Object code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** A body sent as it is (files, bare JSON). */
    public static class Raw {
        final String type;
        final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** Runs the backend alone: `backend.Backend [port]`; the app then runs with -Dhearttown.server=URL. */
    public static void main(String[] args) throws Exception {
        Backend backend = new Backend(Store.fromSeed()).listen(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend at " + backend.url() + "  (-D" + SERVER_PROPERTY + "=" + backend.url() + ")");
    }
}
