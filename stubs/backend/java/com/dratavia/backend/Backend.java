// Stand-in for the app's backend (all its domains on one loopback server): answers the paths the
// app's Retrofit interfaces and OkHttp calls name, from data seeded from stubs/backend/seed.json
// and kept in memory, in the envelope the app's converters parse: {code:"0", errorCode:0, msg, data};
// errors carry a non-zero errorCode and their own code.
package com.dratavia.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public class Backend {

    /** The seed file, relative to the project folder. */
    public static final String SEED = "stubs/backend/seed.json";

    private final JsonObject seed;
    private JsonObject data;
    private HttpServer server;

    public Backend(JsonObject seed) {
        this.seed = seed;
        this.data = seed.deepCopy();
    }

    /** Back to the seeded data. */
    public synchronized void reset() {
        data = seed.deepCopy();
    }

    public static Backend fromSeed() throws IOException {
        String text = new String(Files.readAllBytes(new File(SEED).toPath()), StandardCharsets.UTF_8);
        return new Backend(JsonParser.parseString(text).getAsJsonObject());
    }

    /** The data the server answers from; a test may read or seed it. */
    public synchronized JsonObject data() {
        return data;
    }

    /** Starts on a free loopback port (or the given one); returns the base URL, ending in "/". */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("/$", "");
            byte[] raw = readAll(ex);
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            JsonObject body = parseBody(ex, raw);
            if (path.startsWith("/hot/")) {
                hotFile(ex, path.substring("/hot/".length()));
                return;
            }
            JsonElement answer;
            synchronized (this) {
                answer = route(path, query, body);
            }
            if (answer == null) {
                send(ex, 404, error("NOT_FOUND", "no such path: " + path));
            } else {
                send(ex, 200, answer);
            }
        } catch (Exception e) {
            send(ex, 500, error("ERR_SYSTEM", String.valueOf(e)));
        }
    }

    /** The paths of the app's start; each answer is the envelope, or null for an unknown path. */
    private JsonElement route(String path, Map<String, String> query, JsonObject body) {
        switch (path) {
            case "/app/version/update":
                return ok(versionCheck(body));
            case "/platform/query":
                JsonObject adv = new JsonObject();
                adv.add("startAdvertisementList", data.get("adverts"));
                return ok(adv);
            case "/recommendation/town/getTabList":
                return ok(data.get("tabs"));
            case "/recommendation/town/app/list/by/condition":
                JsonObject widgets = new JsonObject();
                widgets.add("list", data.get("widgets"));
                return ok(widgets);
            case "/baseConfig/app/banner":
                return ok(data.get("banners"));
            case "/apply/property/town/new":
                return ok(data.get("applets"));
            case "/msgrecord/terminalid/130":
                return ok(String.valueOf(unread()));
            case "/app/announcement/saveRead":
                for (JsonElement a : data.getAsJsonArray("announcements")) {
                    if (a.getAsJsonObject().get("id").getAsString().equals(str(body, "id"))) {
                        a.getAsJsonObject().addProperty("isRead", "1");
                    }
                }
                return ok("");
            case "/indexPostings/list":
                JsonObject posts = new JsonObject();
                posts.add("postingsList", data.get("posts"));
                return ok(posts);
            case "/api/app/common/increasePostUpvoteTimes":
                return upvote(str(body, "id"), 1);
            case "/api/app/common/reducePostUpvoteTimes":
                return upvote(str(body, "id"), -1);
            case "/owner/getOwnerByAreaId":
                JsonObject verify = new JsonObject();
                verify.addProperty("flag", ownsRoomIn(query.containsKey("areaId") ? query.get("areaId") : str(body, "areaId")));
                return ok(verify);
            case "/api/ruxin/customercoupons/sendCustomerCoupons":
                return ok(data.get("coupons"));
            case "/account/house/queryInvidedInfo":
                return ok(new JsonObject());
            default:
                if (path.startsWith("/background/app/")) return ok(data.get("background"));
                if (path.startsWith("/app/announcement/town/")) {
                    JsonObject list = new JsonObject();
                    list.add("list", data.get("announcements"));
                    return ok(list);
                }
                return null;
        }
    }

    /** A newer apk or web bundle than the app reports is offered; an equal or older one is not. */
    private JsonObject versionCheck(JsonObject body) {
        JsonObject result = new JsonObject();
        JsonObject version = data.getAsJsonObject("version");
        JsonElement apk = version.get("apk");
        if (apk != null && apk.isJsonObject()
                && newer(str(apk.getAsJsonObject(), "version"), str(body, "version"))) {
            result.add("newProtogenesisVersionResponseDTO", apk);
        }
        JsonObject web = version.getAsJsonObject("web");
        if (web != null && newer(str(web, "version"), str(body, "hotUpdateVersion"))) {
            String base = url() + "hot/" + str(web, "version");
            JsonObject hot = new JsonObject();
            hot.addProperty("version", str(web, "version"));
            hot.addProperty("fileUrl", base + "/www.zip");
            hot.addProperty("extractFileUrl", base);
            hot.addProperty("updateStatus", str(web, "updateStatus"));
            result.add("hotVersionResponseDTO", hot);
        }
        return result;
    }

    /** hot/<version>/chcp.manifest lists the bundle's files with their MD5; hot/<version>/<file> serves one. */
    private void hotFile(HttpExchange ex, String rest) throws Exception {
        JsonObject web;
        synchronized (this) {
            web = data.getAsJsonObject("version").getAsJsonObject("web").deepCopy();
        }
        int slash = rest.indexOf('/');
        String file = slash < 0 ? "" : rest.substring(slash + 1);
        JsonObject files = web.getAsJsonObject("files");
        if (slash < 0 || !rest.substring(0, slash).equals(str(web, "version"))) {
            sendBytes(ex, 404, new byte[0]);
        } else if (file.equals("chcp.manifest")) {
            JsonArray manifest = new JsonArray();
            for (Map.Entry<String, JsonElement> f : files.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("file", f.getKey());
                item.addProperty("hash", md5(f.getValue().getAsString().getBytes(StandardCharsets.UTF_8)));
                manifest.add(item);
            }
            sendBytes(ex, 200, manifest.toString().getBytes(StandardCharsets.UTF_8));
        } else if (files.has(file)) {
            sendBytes(ex, 200, files.get(file).getAsString().getBytes(StandardCharsets.UTF_8));
        } else {
            sendBytes(ex, 404, new byte[0]);
        }
    }

    private JsonElement upvote(String id, int delta) {
        for (JsonElement p : data.getAsJsonArray("posts")) {
            JsonObject post = p.getAsJsonObject();
            if (post.get("id").getAsString().equals(id)) {
                boolean up = delta > 0;
                if (post.get("upvoteStatus").getAsBoolean() != up) {
                    post.addProperty("upvoteNum", post.get("upvoteNum").getAsInt() + delta);
                    post.addProperty("upvoteStatus", up);
                }
                return ok(post.get("upvoteNum").getAsInt());
            }
        }
        return error("POST_NOT_FOUND", "no such post");
    }

    private int unread() {
        int n = 0;
        for (JsonElement a : data.getAsJsonArray("announcements")) {
            if (!"1".equals(str(a.getAsJsonObject(), "isRead"))) n++;
        }
        return n;
    }

    private boolean ownsRoomIn(String areaId) {
        String userId = str(data.getAsJsonObject("user"), "id");
        for (JsonElement r : data.getAsJsonArray("rooms")) {
            String building = str(r.getAsJsonObject(), "buildingId");
            for (JsonElement b : data.getAsJsonArray("buildings")) {
                JsonObject bo = b.getAsJsonObject();
                if (str(bo, "id").equals(building) && str(bo, "areaId").equals(areaId)
                        && str(r.getAsJsonObject(), "ownerId").equals(userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean newer(String offered, String current) {
        String[] a = offered.replaceAll("[^0-9.]", "").split("\\.");
        String[] b = current.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    static JsonObject ok(Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("errorCode", 0);
        o.addProperty("msg", "success");
        o.add("data", value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
        return o;
    }

    static JsonObject error(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("errorCode", 1);
        o.addProperty("msg", msg);
        o.add("data", JsonNull.INSTANCE);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject parseBody(HttpExchange ex, byte[] raw) throws Exception {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("x-www-form-urlencoded")) {
            JsonObject o = new JsonObject();
            form(text).forEach(o::addProperty);
            return o;
        }
        if (text.startsWith("{")) return JsonParser.parseString(text).getAsJsonObject();
        return new JsonObject();
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return m;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buff = new byte[8192];
        int n;
        while ((n = ex.getRequestBody().read(buff)) > 0) out.write(buff, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(ex, status, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Runs the server alone: java com.dratavia.backend.Backend [port]. */
    public static void main(String[] args) throws Exception {
        Backend backend = fromSeed();
        System.out.println("backend at " + backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
