// Stand-in for the app's backend: its data, a JSON tree of named lists (towns, areas, buildings,
// rooms, users, ...) seeded from stubs/backend/seed.json and changed in memory by the requests.
// The server handles each request holding this object's lock; a test changing data while the app
// runs does the same (synchronized (backend.store()) { ... }).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class Store {

    /** The seed file, relative to the project folder; the system property "hearttown.seed" names another. */
    public static final String SEED = "stubs/backend/seed.json";

    private final JsonObject seed;
    private final JsonObject data = new JsonObject();
    private int lastId = 9000;

    public Store(JsonObject seed) {
        this.seed = seed;
        reset();
    }

    /** Back to the seeded data. */
    public synchronized void reset() {
        for (String key : new ArrayList<>(data.keySet())) data.remove(key);
        for (Map.Entry<String, JsonElement> e : seed.deepCopy().entrySet()) data.add(e.getKey(), e.getValue());
    }

    public static Store fromSeed() throws IOException {
        File file = new File(System.getProperty("hearttown.seed", SEED));
        return new Store(JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    /** The whole tree. */
    public JsonObject data() {
        return data;
    }

    /** The named object of the tree, created empty when missing. */
    public synchronized JsonObject object(String name) {
        if (!data.has(name) || !data.get(name).isJsonObject()) data.add(name, new JsonObject());
        return data.getAsJsonObject(name);
    }

    /** The named list, created empty when missing. */
    public synchronized JsonArray list(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray()) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** The items of a list whose field has the value (compared as text). */
    public synchronized List<JsonObject> where(String list, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list(list)) {
            if (str(e.getAsJsonObject(), key).equals(value)) found.add(e.getAsJsonObject());
        }
        return found;
    }

    public synchronized JsonObject first(String list, String key, String value) {
        List<JsonObject> found = where(list, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A new id, unique in this store. */
    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    /** The field as text; "" when absent or null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Items p (from 1) of a list in pages of c. */
    public static JsonArray page(List<JsonObject> items, int p, int c) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (p - 1) * c); i < items.size() && i < p * c; i++) out.add(items.get(i));
        return out;
    }

    /** A file's content: text, or bytes written "base64,...". */
    public static byte[] bytes(String content) {
        return content.startsWith("base64,") ? Base64.getDecoder().decode(content.substring(7)) : content.getBytes(StandardCharsets.UTF_8);
    }
}
