// Stand-in for the app's backend: the house jobs (buildings and rooms of an area, owner auth with
// the ID-card reader and the file store it reads, family applications, the user's houses and the
// current one, room members, invitations, leases). Members are "houseMembers" (approvalStatus 0
// approved, 1 waiting, 3 refused); invitations wait in "invitations" until the invitee answers.
package backend;

import static backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

class HouseRoutes {

    static void register(Backend b) {
        b.get("/app/queryBuildListByAreaId", c -> {
            JsonObject area = c.store.first("areas", "areaId", c.param("areaId"));
            JsonArray out = new JsonArray();
            for (JsonObject building : c.store.where("buildings", "areaId", c.param("areaId"))) {
                JsonObject item = new JsonObject();
                item.addProperty("buildId", str(building, "id"));
                item.addProperty("bname", str(building, "name"));
                item.addProperty("buildFullName", str(area, "areaName") + " " + str(building, "name"));
                out.add(item);
            }
            return out;
        });
        b.get("/app/queryRoomListByBId", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject room : c.store.where("rooms", "buildingId", c.param("bId"))) out.add(roomEntity(c.store, room));
            return out;
        });

        // Owner auth: refused for a room that has an owner (approved or waiting for the admin).
        b.get("/owner/checkHouseAuth", c -> {
            c.user();
            checkNoOwner(c.store, c.param("roomId"));
            return null;
        });
        b.post("/owner/ownerAuth", c -> {
            JsonObject member = join(c, c.user(), "OWNER");
            for (String key : new String[]{"cardId", "birthday", "houseType", "pictureUrl"}) member.addProperty(key, c.param(key));
            return "";
        });
        b.post("/account/house/sendApply", c -> {
            JsonObject member = join(c, c.user(), c.param("customerType"));
            return "{server}/h5/apply?id=" + str(member, "id");
        });

        // The file store the app uploads to: the multipart body's file, kept under files/<name>.
        b.post("/zuul/storage/file/upload", c -> {
            String name = c.store.nextId() + ".jpg";
            c.store.object("files").addProperty(name, "base64," + Base64.getEncoder().encodeToString(filePart(c.raw)));
            return "{server}/files/" + name;
        });
        // The ID-card reader: four reads a user; it reads an uploaded picture as the user's own card.
        b.get("/image/recognition/checkIdentityCount", c -> {
            JsonObject user = c.user();
            int left = 4 - (user.has("ocrCount") ? user.get("ocrCount").getAsInt() : 0);
            if (left <= 0) throw new Backend.Fail("OCR_LIMIT", "今日身份验证次数已用完");
            return String.valueOf(left);
        });
        b.post("/image/recognition/result", c -> {
            JsonObject user = c.user();
            String image = c.param("image");
            if (!c.store.object("files").has(image.substring(image.lastIndexOf('/') + 1))) throw new Backend.Fail("IMAGE_NOT_FOUND", "图片不存在");
            user.addProperty("ocrCount", (user.has("ocrCount") ? user.get("ocrCount").getAsInt() : 0) + 1);
            return user.get("identity");
        });

        // The user's houses: the current one and the others.
        b.post("/houseproperty/listHouse", c -> {
            JsonObject user = c.user(), out = new JsonObject();
            JsonArray current = new JsonArray(), other = new JsonArray();
            for (JsonObject m : c.store.where("houseMembers", "userId", str(user, "id"))) {
                JsonObject room = c.store.first("rooms", "id", str(m, "roomId"));
                (str(m, "roomId").equals(str(user, "currentRoomId")) ? current : other).add(roomEntity(c.store, room));
            }
            out.add("current", current);
            out.add("other", other);
            return out;
        });
        // roomId comes as a number or as text.
        b.post("/houseproperty/switchHouse", c -> {
            JsonObject user = c.user();
            if (member(c.store, c.param("roomId"), str(user, "unionId")) == null) throw new Backend.Fail("NOT_MEMBER", "您不是该房屋的住户");
            JsonObject area = area(c.store, c.store.first("rooms", "id", c.param("roomId")));
            JsonObject town = c.store.first("towns", "townId", str(area, "townId"));
            user.addProperty("currentRoomId", c.param("roomId"));
            user.addProperty("defaultAreaId", str(area, "areaId"));
            user.add("townId", area.get("townId"));
            JsonObject out = new JsonObject();
            out.addProperty("areaName", str(area, "areaName"));
            out.addProperty("townName", str(town, "townName"));
            out.add("townId", area.get("townId"));
            out.addProperty("areaId", str(area, "areaId"));
            out.addProperty("roomId", c.param("roomId"));
            return out;
        });

        // Members of a room, the owner first.
        b.post("/houseproperty/listHouseMember", c -> {
            c.user();
            List<JsonObject> members = new ArrayList<>(c.store.where("houseMembers", "roomId", c.param("roomId")));
            members.sort((x, y) -> Boolean.compare(!"OWNER".equals(str(x, "customerType")), !"OWNER".equals(str(y, "customerType"))));
            JsonArray out = new JsonArray();
            for (JsonObject m : members) out.add(memberEntity(c.store, m));
            return out;
        });
        // The owner removes anyone; a member removes only themself.
        b.post("/houseproperty/deleteByUnionIdAndRoomId", c -> {
            JsonObject m = member(c.store, c.param("roomId"), c.param("unionId"));
            if (m == null) throw new Backend.Fail("MEMBER_NOT_FOUND", "该住户不存在");
            if (!c.param("unionId").equals(str(c.user(), "unionId"))) checkOwner(c);
            c.store.list("houseMembers").remove(m);
            return null;
        });
        b.get("/houseproperty/selectByUnionIdAndRoomId", c -> {
            c.user();
            JsonObject m = member(c.store, c.param("roomId"), c.param("unionId"));
            if (m == null) throw new Backend.Fail("MEMBER_NOT_FOUND", "该住户不存在");
            return memberEntity(c.store, m);
        });
        b.post("/houseproperty/updateByUnionIdAndRoomId", c -> {
            checkOwner(c);
            JsonObject m = member(c.store, c.param("roomId"), c.param("unionId"));
            if (m == null) throw new Backend.Fail("MEMBER_NOT_FOUND", "该住户不存在");
            m.addProperty("contractExpirationTime", c.param("contractExpirationTime"));
            return "";
        });

        // The owner invites a phone; the invitation waits for that phone's user (queryInvidedInfo).
        b.post("/account/house/sendInvide", c -> {
            JsonObject owner = checkOwner(c), invite = new JsonObject();
            invite.addProperty("id", c.store.nextId());
            for (String key : new String[]{"roomId", "roomFullName", "customerType", "contractExpirationTime"}) invite.addProperty(key, c.param(key));
            invite.addProperty("phone", c.param("dealPhone"));
            invite.addProperty("name", c.param("cstname"));
            invite.addProperty("cstname", str(owner, "userName"));
            invite.addProperty("fromPhone", str(owner, "userPhone"));
            invite.addProperty("auditStatus", 1);
            invite.addProperty("timeRemaining", "24");
            c.store.list("invitations").add(invite);
            return null;
        });
        // An invitation, or an application waiting in a room's members.
        b.get("/account/house/queryInfo", c -> {
            c.user();
            JsonObject invite = c.store.first("invitations", "id", c.param("id"));
            if (invite != null) return invite;
            JsonObject m = c.store.first("houseMembers", "id", c.param("id"));
            if (m == null) throw new Backend.Fail("APPLY_NOT_FOUND", "该申请不存在");
            JsonObject room = c.store.first("rooms", "id", str(m, "roomId")), out = new JsonObject();
            out.addProperty("id", str(m, "id"));
            out.addProperty("customerType", str(m, "customerType"));
            out.addProperty("roomFullName", str(room, "roomFullName"));
            out.addProperty("cstname", str(m, "cstname"));
            out.addProperty("fromPhone", str(m, "cellphone"));
            out.addProperty("auditStatus", status(m) == 0 ? 2 : status(m));
            return out;
        });
        // status 2 accepts, 3 refuses: the invitee answers an invitation, the owner an application.
        b.get("/account/house/okOrNot", c -> {
            JsonObject user = c.user();
            int status = c.intParam("status", 0);
            if (status != 2 && status != 3) throw new Backend.Fail("PARAM_INVALID", "参数错误");
            JsonObject invite = c.store.first("invitations", "id", c.param("id"));
            if (invite != null) {
                if (!str(invite, "phone").equals(str(user, "userPhone")) || invite.get("auditStatus").getAsInt() != 1) throw new Backend.Fail("INVITE_INVALID", "该邀请已失效");
                invite.addProperty("auditStatus", status);
                if (status == 2) {
                    JsonObject m = join(c.store, user, str(invite, "roomId"), str(invite, "customerType"), str(invite, "name"), 0);
                    m.addProperty("contractExpirationTime", str(invite, "contractExpirationTime"));
                }
                return null;
            }
            JsonObject m = c.store.first("houseMembers", "id", c.param("id"));
            if (m == null || status(m) != 1) throw new Backend.Fail("APPLY_NOT_FOUND", "该申请不存在");
            checkOwner(c, str(m, "roomId"));
            m.addProperty("approvalStatus", status == 2 ? 0 : 3);
            if (status == 2 && !c.param("contractExpirationTime").isEmpty()) m.addProperty("contractExpirationTime", c.param("contractExpirationTime"));
            return null;
        });
    }

    /** A member's approvalStatus: 0 approved (also when absent), 1 waiting, 3 refused. */
    private static int status(JsonObject m) {
        return m.has("approvalStatus") ? m.get("approvalStatus").getAsInt() : 0;
    }

    private static JsonObject area(Store store, JsonObject room) {
        JsonObject building = store.first("buildings", "id", str(room, "buildingId"));
        return store.first("areas", "areaId", str(building, "areaId"));
    }

    private static JsonObject roomEntity(Store store, JsonObject room) {
        JsonObject area = area(store, room), out = new JsonObject();
        out.addProperty("roomId", str(room, "id"));
        out.addProperty("roomNo", str(room, "name"));
        out.addProperty("roomName", str(room, "name"));
        out.addProperty("roomFullName", str(room, "roomFullName"));
        out.addProperty("areaName", str(area, "areaName"));
        out.addProperty("areaId", str(area, "areaId"));
        return out;
    }

    private static JsonObject memberEntity(Store store, JsonObject m) {
        JsonObject user = store.first("users", "id", str(m, "userId")), out = new JsonObject();
        out.addProperty("id", str(m, "id"));
        out.addProperty("unionId", str(user, "unionId"));
        out.addProperty("cstname", m.has("cstname") ? str(m, "cstname") : str(user, "userName"));
        out.addProperty("nickName", str(user, "nickName"));
        out.addProperty("userImg", str(user, "userImg"));
        out.addProperty("cellphone", str(user, "userPhone"));
        out.addProperty("customerType", str(m, "customerType"));
        out.addProperty("contractExpirationTime", str(m, "contractExpirationTime"));
        out.addProperty("approvalStatus", status(m));
        return out;
    }

    /** The member entry of the user with this unionId in the room, or null. */
    private static JsonObject member(Store store, String roomId, String unionId) {
        JsonObject user = store.first("users", "unionId", unionId);
        for (JsonObject m : store.where("houseMembers", "roomId", roomId)) {
            if (user != null && str(m, "userId").equals(str(user, "id"))) return m;
        }
        return null;
    }

    private static void checkNoOwner(Store store, String roomId) {
        if (store.first("rooms", "id", roomId) == null) throw new Backend.Fail("ROOM_NOT_FOUND", "房屋不存在");
        for (JsonObject m : store.where("houseMembers", "roomId", roomId)) {
            if ("OWNER".equals(str(m, "customerType")) && status(m) != 3) throw new Backend.Fail("HOUSE_CERTIFIED", "该房屋已有业主认证，如有疑问请联系物业");
        }
    }

    /** The signed-in user, who must be the approved owner of the request's room. */
    private static JsonObject checkOwner(Backend.Call c) {
        return checkOwner(c, c.param("roomId"));
    }

    private static JsonObject checkOwner(Backend.Call c, String roomId) {
        JsonObject user = c.user(), m = member(c.store, roomId, str(user, "unionId"));
        if (m == null || !"OWNER".equals(str(m, "customerType")) || status(m) != 0) throw new Backend.Fail("NOT_OWNER", "仅业主可管理住户");
        return user;
    }

    /** A request to join the request's room as this customer type, waiting for approval. */
    private static JsonObject join(Backend.Call c, JsonObject user, String customerType) {
        if ("OWNER".equals(customerType)) checkNoOwner(c.store, c.param("roomId"));
        else if (c.store.first("rooms", "id", c.param("roomId")) == null) throw new Backend.Fail("ROOM_NOT_FOUND", "房屋不存在");
        if (member(c.store, c.param("roomId"), str(user, "unionId")) != null) throw new Backend.Fail("ALREADY_MEMBER", "您已是该房屋的住户");
        JsonObject m = join(c.store, user, c.param("roomId"), customerType, c.param("cstname"), 1);
        m.addProperty("cellphone", c.param("OWNER".equals(customerType) ? "cellphone" : "fromPhone"));
        return m;
    }

    private static JsonObject join(Store store, JsonObject user, String roomId, String customerType, String name, int approvalStatus) {
        JsonObject m = new JsonObject();
        m.addProperty("id", store.nextId());
        m.addProperty("roomId", roomId);
        m.addProperty("userId", str(user, "id"));
        m.addProperty("customerType", customerType);
        m.addProperty("cstname", name);
        m.addProperty("approvalStatus", approvalStatus);
        store.list("houseMembers").add(m);
        return m;
    }

    /** The content of the first part of a multipart body (between its headers and the next boundary). */
    private static byte[] filePart(byte[] raw) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int start = text.indexOf("\r\n\r\n") + 4, end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }
}
