// Stand-in for the app's backend: face pass (the faces of the signed-in user's rooms, an SMS code to
// add a family member's face, the face photo upload, bind, update, unbind and the owner's
// approval of a face waiting in the room).
package backend;

import static backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Random;

class FaceRoutes {

    static void register(Backend b) {
        // Rooms of the user, each with the faces held in it (refused ones left out).
        b.get("api/doorapplication/faceThrough/queryHomePage", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : c.store.where("houseMembers", "userId", str(c.user(), "id"))) {
                JsonObject room = room(c, str(m, "roomId")), entry = new JsonObject();
                entry.addProperty("areaId", str(room, "areaId"));
                entry.addProperty("areaName", str(room, "areaName"));
                entry.addProperty("bldName", str(room, "bldName"));
                entry.addProperty("roomId", str(m, "roomId"));
                entry.addProperty("roomName", str(room, "roomName"));
                JsonArray family = new JsonArray();
                for (JsonObject f : c.store.where("faces", "roomId", str(m, "roomId"))) {
                    if (!str(f, "approvalStatus").equals("3")) family.add(f);
                }
                entry.add("familyList", family);
                out.add(entry);
            }
            return out;
        });
        // A word for the user's first visit, nothing afterwards.
        b.get("api/doorapplication/faceThrough/firstLoginCheck", c -> {
            String id = str(c.user(), "id");
            if (c.store.first("faceVisits", "userId", id) != null) return "";
            JsonObject visit = new JsonObject();
            visit.addProperty("userId", id);
            c.store.list("faceVisits").add(visit);
            return "添加人脸后，刷脸即可通行小区门禁";
        });

        // An SMS code for the phone (the message itself is outside; the code is kept here).
        b.get("api/doorapplication/mobileAuth/getAuthCode", c -> {
            c.user();
            String mobile = c.param("mobile");
            if (!mobile.matches("1\\d{10}")) throw new Backend.Fail("MOBILE_INVALID", "手机号格式不正确");
            c.store.list("smsCodes").remove(c.store.first("smsCodes", "mobile", mobile));
            JsonObject sms = new JsonObject();
            sms.addProperty("mobile", mobile);
            sms.addProperty("code", String.format("%06d", new Random().nextInt(1000000)));
            c.store.list("smsCodes").add(sms);
            return null;
        });
        b.get("api/doorapplication/mobileAuth/validateCode", c -> {
            c.user();
            JsonObject sms = c.store.first("smsCodes", "mobile", c.param("mobile"));
            boolean ok = sms != null && str(sms, "code").equals(c.param("authCode"));
            if (ok) c.store.list("smsCodes").remove(sms);
            return String.valueOf(ok);
        });
        // Whether a user of the app with this phone already lives in the room.
        b.post("api/doorapplication/faceThrough/checkUserAuth", c -> {
            c.user();
            JsonObject user = c.store.first("users", "userPhone", c.param("userPhone"));
            boolean in = false;
            for (JsonObject m : c.store.where("houseMembers", "roomId", c.param("roomId"))) {
                in |= user != null && str(m, "userId").equals(str(user, "id"));
            }
            return String.valueOf(in);
        });

        b.post("api/doorapplication/pic/validatefaceandupload", c -> upload(c));

        // A face into a room of the user's: an owner's is passed at once, another's waits for the owner.
        b.post("api/doorapplication/faceThrough/add", c -> {
            String roomId = c.param("houseId");
            JsonObject face = new JsonObject();
            face.addProperty("id", Integer.parseInt(c.store.nextId()));
            face.addProperty("roomId", roomId);
            face.addProperty("createdBy", str(c.user(), "id"));
            face.addProperty("approvalStatus", "OWNER".equals(role(c, roomId)) ? 2 : 1);
            fill(c, face);
            // Authenticated: the phone is an app user's, whose nickname the face shows.
            JsonObject user = c.store.first("users", "userPhone", str(face, "userPhone"));
            face.addProperty("isAuth", user == null ? 0 : 1);
            if (user != null) face.add("nickName", user.get("nickName"));
            if (str(face, "customerType").isEmpty()) face.addProperty("customerType", TYPES[Math.max(0, Math.min(2, c.intParam("identity", 2) - 1))]);
            c.store.list("faces").add(face);
            return null;
        });
        b.post("api/doorapplication/faceThrough/update", c -> {
            JsonObject face = face(c, c.param("id"));
            fill(c, face);
            return null;
        });
        // flag 1 takes the photo off the face; otherwise the face leaves the room.
        b.get("api/doorapplication/faceThrough/del", c -> {
            JsonObject face = face(c, c.param("id"));
            if (c.param("flag").equals("1")) face.addProperty("faceUrl", "");
            else c.store.list("faces").remove(face);
            return null;
        });
        // The faces of a room: passed, and waiting for the owner.
        b.get("api/doorapplication/faceThrough/list", c -> {
            String roomId = c.param("houseId");
            role(c, roomId);
            JsonArray pass = new JsonArray(), wait = new JsonArray();
            for (JsonObject f : c.store.where("faces", "roomId", roomId)) {
                JsonObject member = f.deepCopy();
                member.addProperty("name", str(f, "realName"));
                member.addProperty("houseId", roomId);
                member.addProperty("houseName", str(room(c, roomId), "roomName"));
                member.addProperty("identity", java.util.Arrays.asList(TYPES).indexOf(str(f, "customerType")) + 1);
                if (str(f, "approvalStatus").equals("2")) pass.add(member);
                else if (str(f, "approvalStatus").equals("1")) wait.add(member);
            }
            JsonObject out = new JsonObject();
            out.add("pass", pass);
            out.add("waitPass", wait);
            return out;
        });
        // The room's owner passes (2) or refuses (3) a waiting face.
        b.get("api/ruxin/faceThrough/faceApproval", c -> {
            JsonObject face = face(c, c.param("oneFaceId"));
            if (!"OWNER".equals(role(c, str(face, "roomId")))) throw new Backend.Fail("NOT_OWNER", "仅业主可审核");
            String status = c.param("approvalStatus");
            if (!status.equals("2") && !status.equals("3")) throw new Backend.Fail("STATUS_INVALID", "审核状态无效");
            face.addProperty("approvalStatus", Integer.parseInt(status));
            face.addProperty("approvedBy", str(c.user(), "id"));
            return null;
        });
    }

    static final String[] TYPES = {"OWNER", "KINSFOLK", "TENANT"};

    /** The body's fields onto a face record. */
    private static void fill(Backend.Call c, JsonObject face) {
        String[][] keys = {{"name", "realName"}, {"userPhone", "userPhone"}, {"faceUrl", "faceUrl"}, {"idCard", "idCard"}, {"customerType", "customerType"}};
        for (String[] k : keys) {
            if (c.body().has(k[0])) face.addProperty(k[1], c.param(k[0]));
        }
    }

    /** The user's role in the room; a room the user does not hold is refused. */
    static String role(Backend.Call c, String roomId) {
        for (JsonObject m : c.store.where("houseMembers", "userId", str(c.user(), "id"))) {
            if (str(m, "roomId").equals(roomId)) return str(m, "customerType");
        }
        throw new Backend.Fail("ROOM_NOT_HELD", "您不是该房屋的住户");
    }

    private static JsonObject face(Backend.Call c, String id) {
        JsonObject face = c.store.first("faces", "id", id);
        if (face == null) throw new Backend.Fail("FACE_NOT_FOUND", "人脸信息不存在");
        role(c, str(face, "roomId"));
        return face;
    }

    /** A room with its building's and area's names. */
    static JsonObject room(Backend.Call c, String roomId) {
        JsonObject room = c.store.first("rooms", "id", roomId), out = new JsonObject();
        JsonObject building = c.store.first("buildings", "id", str(room, "buildingId"));
        JsonObject area = c.store.first("areas", "areaId", str(building, "areaId"));
        out.addProperty("roomName", str(room, "name"));
        out.addProperty("bldName", str(building, "name"));
        out.addProperty("areaId", str(area, "areaId"));
        out.addProperty("areaName", str(area, "areaName"));
        return out;
    }

    /** A profile's houses (the app's UserEntity.housePropertyList, the first the default) and its project, as the door user has them. */
    static void addHouses(Backend.Call c, JsonObject profile) {
        JsonArray houses = SafeguardRoutes.houses(c, false);
        if (houses.size() > 0) {
            houses.get(0).getAsJsonObject().addProperty("defaultRoom", "YES");
            profile.add("projectId", houses.get(0).getAsJsonObject().get("areaId"));
            profile.add("projectName", houses.get(0).getAsJsonObject().get("areaName"));
        }
        profile.add("housePropertyList", houses);
    }

    /** A multipart photo ("path" names its folder) kept as a file; the answer is its URL. Only pictures pass. */
    static String upload(Backend.Call c) {
        c.user();
        Map<String, String> parts = FeedbackRoutes.multipart(c);
        byte[] file = parts.getOrDefault("file", "").getBytes(StandardCharsets.ISO_8859_1);
        boolean jpeg = file.length > 2 && (file[0] & 0xFF) == 0xFF && (file[1] & 0xFF) == 0xD8;
        boolean png = file.length > 4 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
        if (!jpeg && !png) throw new Backend.Fail("FACE_INVALID", "未检测到人脸，请重新拍摄");
        String name = parts.get("path") + "-" + c.store.nextId() + (jpeg ? ".jpg" : ".png");
        c.store.object("files").addProperty(name, "base64," + Base64.getEncoder().encodeToString(file));
        return "{server}/files/" + name;
    }
}
