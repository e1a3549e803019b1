// Stand-in for the app's backend: the paths the app's start calls (update check and hot-update
// bundle, launch adverts, tabs, homepage header/applets/widgets/banners/background, message count,
// announcements, posts and upvotes, gifts, invitations, the owner check) and the files it downloads.
package backend;

import static backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class StartRoutes {

    static void register(Backend b) {
        // Updater: an apk or web bundle newer than the app reports is offered.
        b.post("/app/version/update", c -> {
            JsonObject version = c.store.object("version"), out = new JsonObject();
            JsonObject apk = obj(version, "apk"), web = obj(version, "web");
            if (apk != null && newer(str(apk, "version"), c.param("version"))) {
                out.add("newProtogenesisVersionResponseDTO", apk);
            }
            if (web != null && newer(str(web, "version"), c.param("hotUpdateVersion"))) {
                String base = "{server}/hot/" + str(web, "version");
                JsonObject hot = new JsonObject();
                hot.addProperty("version", str(web, "version"));
                hot.addProperty("updateStatus", str(web, "updateStatus"));
                hot.addProperty("fileUrl", base + "/www.zip");
                hot.addProperty("extractFileUrl", base);
                out.add("hotVersionResponseDTO", hot);
            }
            return out;
        });
        // The web bundle of the current version: its manifest (file and MD5), the zip, each file.
        b.get("/hot/{version}/**", c -> {
            JsonObject web = obj(c.store.object("version"), "web");
            if (web == null || !str(web, "version").equals(c.path("version"))) throw new Backend.Fail(404, 404, "no such version");
            JsonObject files = web.getAsJsonObject("files");
            String file = c.path("**");
            if (file.equals("chcp.manifest")) {
                JsonArray manifest = new JsonArray();
                for (Map.Entry<String, JsonElement> f : files.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("file", f.getKey());
                    item.addProperty("hash", md5(Store.bytes(f.getValue().getAsString())));
                    manifest.add(item);
                }
                return new Backend.Raw("application/json", manifest.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (file.equals("www.zip")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    for (Map.Entry<String, JsonElement> f : files.entrySet()) {
                        zip.putNextEntry(new ZipEntry(f.getKey()));
                        zip.write(Store.bytes(f.getValue().getAsString()));
                    }
                }
                return new Backend.Raw("application/zip", bytes.toByteArray());
            }
            if (!files.has(file)) throw new Backend.Fail(404, 404, "no such file");
            return new Backend.Raw("application/octet-stream", Store.bytes(files.get(file).getAsString()));
        });
        // Files the data names as "{server}/files/<name>" (advert images, the apk).
        b.get("/files/{name}", c -> {
            JsonObject files = c.store.object("files");
            if (!files.has(c.path("name"))) throw new Backend.Fail(404, 404, "no such file");
            return new Backend.Raw("application/octet-stream", Store.bytes(files.get(c.path("name")).getAsString()));
        });

        b.post("/platform/query", c -> {
            JsonObject out = new JsonObject();
            out.add("startAdvertisementList", array(c.store.where("adverts", "townId", c.param("townId"))));
            return out;
        });
        b.post("/recommendation/town/getTabList", c -> array(c.store.where("tabs", "townId", c.param("townId"))));
        b.post("/recommendation/town/app/list/by/condition", c -> {
            List<JsonObject> widgets = new ArrayList<>();
            for (JsonObject w : c.store.where("widgets", "townId", c.param("townId"))) {
                if (str(w, "tabType").equals(c.param("tabType"))) widgets.add(w);
            }
            JsonObject out = new JsonObject();
            out.add("list", Store.page(widgets, c.intParam("p", 1), c.intParam("c", 10)));
            return out;
        });
        b.get("/background/app/{townId}/{blockType}", c -> {
            for (JsonObject bg : c.store.where("backgrounds", "townId", c.path("townId"))) {
                if (str(bg, "blockType").equals(c.path("blockType"))) return bg;
            }
            return new JsonObject();
        });
        b.get("/baseConfig/app/banner", c -> array(c.store.where("banners", "townId", c.param("townId"))));
        b.post("/apply/property/town/new", c -> array(c.store.where("applets", "townId", c.param("townId"))));

        // Unread messages of the signed-in user on this terminal.
        b.get("/msgrecord/terminalid/{terminalId}", c -> {
            int n = 0;
            for (JsonObject m : c.store.where("messages", "userId", str(c.user(), "id"))) {
                if (str(m, "terminalId").equals(c.path("terminalId")) && !m.get("read").getAsBoolean()) n++;
            }
            return String.valueOf(n);
        });

        // Announcements of a town, each read or not by the signed-in user; saveRead marks one read.
        b.get("/app/announcement/town/{townId}/{blockType}", c -> {
            JsonObject user = c.userOrNull();
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject a : c.store.where("announcements", "townId", c.path("townId"))) {
                if (!str(a, "blockType").equals(c.path("blockType"))) continue;
                JsonObject item = a.deepCopy();
                item.remove("readers");
                item.addProperty("isRead", user != null && a.getAsJsonArray("readers").contains(new JsonPrimitive(str(user, "id"))) ? "1" : "0");
                items.add(item);
            }
            JsonObject out = new JsonObject();
            out.addProperty("page", c.intParam("p", 1));
            out.addProperty("count", items.size());
            out.add("list", Store.page(items, c.intParam("p", 1), c.intParam("c", 10)));
            return out;
        });
        b.post("/app/announcement/saveRead", c -> {
            JsonObject a = c.store.first("announcements", "id", c.param("id"));
            if (a == null) throw new Backend.Fail("NOTICE_NOT_FOUND", "公告不存在");
            JsonPrimitive me = new JsonPrimitive(str(c.user(), "id"));
            if (!a.getAsJsonArray("readers").contains(me)) a.getAsJsonArray("readers").add(me);
            return "";
        });

        // Posts, each with the signed-in user's upvote; an upvote counts once per user.
        b.get("/indexPostings/list", c -> {
            JsonObject user = c.userOrNull();
            JsonArray posts = new JsonArray();
            for (JsonElement e : c.store.list("posts")) {
                JsonObject post = e.getAsJsonObject().deepCopy();
                post.remove("upvoters");
                post.addProperty("upvoteStatus", user != null && upvoters(e.getAsJsonObject()).contains(new JsonPrimitive(str(user, "id"))));
                posts.add(post);
            }
            JsonObject out = new JsonObject();
            out.add("postingsList", posts);
            return out;
        });
        b.post("/api/app/common/increasePostUpvoteTimes", c -> upvote(c, true));
        b.post("/api/app/common/reducePostUpvoteTimes", c -> upvote(c, false));

        // Gifts granted to the signed-in user; each is handed out once.
        b.get("/api/ruxin/customercoupons/sendCustomerCoupons", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject gift : c.store.where("coupons", "userId", str(c.user(), "id"))) {
                if (gift.get("sent").getAsBoolean()) continue;
                gift.addProperty("sent", true);
                out.add(gift);
            }
            return out;
        });
        // A pending invitation to a house for the signed-in user's phone, or none.
        b.get("/account/house/queryInvidedInfo", c -> {
            for (JsonObject invite : c.store.where("invitations", "phone", str(c.user(), "userPhone"))) {
                if (str(invite, "auditStatus").equals("1")) return invite;
            }
            return null;
        });
        // Whether the signed-in user has a room in the area.
        b.get("/owner/getOwnerByAreaId", c -> {
            String areaId = c.param("areaId");
            JsonObject area = c.store.first("areas", "areaId", areaId);
            boolean has = false;
            for (JsonObject member : c.store.where("houseMembers", "userId", str(c.user(), "id"))) {
                JsonObject room = c.store.first("rooms", "id", str(member, "roomId"));
                JsonObject building = room == null ? null : c.store.first("buildings", "id", str(room, "buildingId"));
                has |= building != null && str(building, "areaId").equals(areaId);
            }
            JsonObject out = new JsonObject();
            out.addProperty("flag", has);
            out.addProperty("areaId", areaId);
            out.addProperty("areaName", str(area, "areaName"));
            return out;
        });
    }

    private static Object upvote(Backend.Call c, boolean up) {
        JsonObject post = c.store.first("posts", "id", c.param("id"));
        if (post == null) throw new Backend.Fail("POST_NOT_FOUND", "帖子不存在");
        JsonPrimitive me = new JsonPrimitive(str(c.user(), "id"));
        JsonArray upvoters = upvoters(post);
        if (upvoters.contains(me) != up) {
            if (up) upvoters.add(me);
            else upvoters.remove(me);
            post.addProperty("upvoteNum", post.get("upvoteNum").getAsInt() + (up ? 1 : -1));
        }
        return post.get("upvoteNum").getAsInt();
    }

    private static JsonArray upvoters(JsonObject post) {
        if (!post.has("upvoters")) post.add("upvoters", new JsonArray());
        return post.getAsJsonArray("upvoters");
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }

    /** Whether version a is above b, by their numbers ("V2.1.4" above "2.1.3"). */
    static boolean newer(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
