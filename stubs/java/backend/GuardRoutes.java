// Stand-in for the app's backend: family guard (the family members a user guards, with a photo, per
// project), the guard's alerts (a member leaving the area, paged) and the voice emergency calls
// (/callhelp), each with its handling records: contacting the property and "known" are recorded.
package backend;

import static backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class GuardRoutes {

    static void register(Backend b) {
        b.get("api/doorapplication/familymember/guard/manage", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : c.store.where("guardMembers", "userId", str(c.user(), "id"))) {
                if (!str(m, "projectId").equals(c.param("projectId"))) continue;
                JsonObject member = m.deepCopy();
                long days = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(m, "gmtCreate")).getTime()) / 86400000L;
                member.addProperty("indate", days);
                JsonObject room = FaceRoutes.room(c, str(m, "houseId"));
                member.addProperty("houseName", str(room, "areaName") + str(room, "roomName"));
                member.add("securityGuardROS", new JsonArray());
                out.add(member);
            }
            return out;
        });
        b.post("api/doorapplication/familymember/uploadFacePic", c -> FaceRoutes.upload(c));
        b.post("api/doorapplication/familymember/guard/add", c -> {
            FaceRoutes.role(c, c.param("houseId"));
            JsonObject m = new JsonObject();
            m.addProperty("id", Integer.parseInt(c.store.nextId()));
            m.addProperty("userId", str(c.user(), "id"));
            m.addProperty("projectId", FaceRoutes.room(c, c.param("houseId")).get("areaId").getAsString());
            m.addProperty("gmtCreate", now());
            fill(c, m);
            c.store.list("guardMembers").add(m);
            return null;
        });
        b.post("api/doorapplication/familymember/guard/update", c -> {
            JsonObject m = member(c, c.param("id"));
            if (!c.param("houseId").isEmpty()) FaceRoutes.role(c, c.param("houseId"));
            fill(c, m);
            return null;
        });
        b.get("api/doorapplication/familymember/guard/delete", c -> {
            c.store.list("guardMembers").remove(member(c, c.param("memberId")));
            return null;
        });

        // The user's alerts of a type, newest first, in pages.
        b.post("api/doorapplication/familymember/guard/history", c -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject e : c.store.where("guardEvents", "userId", str(c.user(), "id"))) {
                if (str(e, "typeCode").equals(c.param("typeCode"))) items.add(0, summary(e));
            }
            int size = c.intParam("pageSize", 10), page = c.intParam("page", 1);
            JsonObject out = new JsonObject();
            out.addProperty("totalCount", items.size());
            out.addProperty("currentPage", page);
            out.addProperty("pageCount", (items.size() + size - 1) / size);
            out.add("recordList", Store.page(items, page, size));
            return out;
        });
        b.get("api/doorapplication/familymember/guard/selectDetailById", c -> detail(event(c, "guardEvents", c.param("id"))));
        b.post("api/doorapplication/familymember/guard/selectDealRecord", c -> records("recordList", event(c, "guardEvents", c.param("leaveRecordId"))));
        b.get("api/doorapplication/familymember/guard/contactProperty", c -> contacted(event(c, "guardEvents", c.param("id"))));
        b.get("api/doorapplication/familymember/guard/clickKnown", c -> known(event(c, "guardEvents", c.param("id"))));

        b.get("/callhelp/selectDetailById", c -> detail(event(c, "aiCalls", c.param("id"))));
        b.post("/callhelp/deal/selectDealRecord", c -> records("list", event(c, "aiCalls", c.param("callRecordId"))));
        b.get("/callhelp/contactProperty", c -> contacted(event(c, "aiCalls", c.param("id"))));
        b.get("/callhelp/clickKnown", c -> known(event(c, "aiCalls", c.param("id"))));
    }

    private static void fill(Backend.Call c, JsonObject m) {
        for (String key : new String[]{"name", "relationType", "pictureUrl", "houseId", "sex"}) {
            if (!c.param(key).isEmpty()) m.addProperty(key, c.param(key));
        }
    }

    private static JsonObject member(Backend.Call c, String id) {
        JsonObject m = c.store.first("guardMembers", "id", id);
        if (m == null || !str(m, "userId").equals(str(c.user(), "id"))) throw new Backend.Fail("MEMBER_NOT_FOUND", "家人不存在");
        return m;
    }

    private static JsonObject event(Backend.Call c, String list, String id) {
        JsonObject e = c.store.first(list, "id", id);
        if (e == null || !str(e, "userId").equals(str(c.user(), "id"))) throw new Backend.Fail("EVENT_NOT_FOUND", "记录不存在");
        if (!e.has("records")) e.add("records", new JsonArray());
        return e;
    }

    private static JsonObject summary(JsonObject e) {
        JsonObject s = new JsonObject();
        for (String key : new String[]{"id", "memberName", "gmtCreate", "title", "alert", "imgUrl", "typeCode"}) s.add(key, e.get(key));
        s.addProperty("providerHelp", str(e, "providerHelp").equals("1") ? 1 : 0);
        return s;
    }

    private static JsonObject detail(JsonObject e) {
        JsonObject d = e.deepCopy();
        d.remove("records");
        return d;
    }

    private static JsonObject records(String key, JsonObject e) {
        JsonArray list = new JsonArray();
        for (JsonElement r : e.getAsJsonArray("records")) list.add(r);
        JsonObject out = new JsonObject();
        out.add(key, list);
        return out;
    }

    /** The family contacted the property: the property takes the alert in hand. */
    private static Object contacted(JsonObject e) {
        e.addProperty("providerHelp", "1");
        record(e, "家属已联系物业");
        return null;
    }

    private static Object known(JsonObject e) {
        e.addProperty("isKnown", "1");
        e.addProperty("providerHelp", "1");
        record(e, "家属已知晓");
        return null;
    }

    private static void record(JsonObject e, String content) {
        JsonObject r = new JsonObject();
        r.addProperty("content", content);
        r.addProperty("gmtCreate", now());
        r.add("leaveRecordId", e.get("id"));
        e.getAsJsonArray("records").add(r);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
