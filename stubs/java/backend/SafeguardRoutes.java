// Stand-in for the app's backend: the safeguard jobs. The door user with the houses; visitor
// invitations and their records; the car pass (parking spaces, vehicles, traffic records); the
// safety guard (emergency contacts, alarm events). The applets' sign-in is FeedbackRoutes'.
package backend;

import static backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class SafeguardRoutes {

    static void register(Backend b) {
        // The door system's user: the houses of the user, the first one the default.
        b.get("api/doorapplication/user", c -> {
            JsonObject user = c.user(), out = new JsonObject();
            for (String key : new String[]{"id", "nickName", "userPhone", "accountType"}) out.add(key, user.get(key));
            out.add("name", user.get("userName"));
            out.add("mobile", user.get("userPhone"));
            JsonArray houses = houses(c, false);
            if (houses.size() > 0) {
                houses.get(0).getAsJsonObject().addProperty("defaultRoom", "YES");
                out.add("projectId", houses.get(0).getAsJsonObject().get("areaId"));
                out.add("projectName", houses.get(0).getAsJsonObject().get("areaName"));
            }
            out.add("housePropertyList", houses);
            return out;
        });
        b.get("api/doorapplication/visitor/ownerHouseList", c -> houses(c, true));

        // Visitor invitations: one visitor to a house of the user, from the arrival day to the leaving day.
        b.post("api/doorapplication/visitor/add", c -> {
            String name = c.param("name"), start = c.param("visitStartTime"), end = c.param("visitEndTime");
            if (name.isEmpty()) throw new Backend.Fail("VISITOR_NAME_EMPTY", "请输入访客姓名");
            if (start.isEmpty() || end.isEmpty() || end.compareTo(start) < 0) throw new Backend.Fail("VISIT_TIME_INVALID", "到访时间有误");
            JsonObject house = house(c, c.param("houseId"));
            JsonObject visit = new JsonObject();
            String id = c.store.nextId();
            visit.addProperty("id", id);
            visit.addProperty("userId", str(c.user(), "id"));
            visit.add("houseId", house.get("roomId"));
            for (String key : new String[]{"name", "sex", "plateNumber", "visitorPhone"}) visit.addProperty(key, c.param(key));
            visit.addProperty("visitTimeStart", start + " 00:00:00");
            visit.addProperty("visitTimeEnd", end + " 23:59:59");
            visit.addProperty("visitStatus", "0");
            visit.add("projectName", house.get("areaName"));
            visit.add("houseName", house.get("roomName"));
            visit.addProperty("address", str(house, "areaName") + str(house, "roomName"));
            visit.addProperty("shareUrl", "{server}/visitor/pass?id=" + id);
            visit.addProperty("qrcodeUrl", "{server}/visitor/qrcode?id=" + id);
            c.store.list("visitors").add(visit);
            JsonObject out = new JsonObject();
            out.addProperty("name", name);
            out.addProperty("time", start.equals(end) ? start : start + "至" + end);
            out.add("url", visit.get("shareUrl"));
            return out;
        });
        // The user's invitations, newest first, of one house when named.
        b.post("api/doorapplication/visitor/records", c -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject v : c.store.where("visitors", "userId", str(c.user(), "id"))) {
                if (c.param("houseId").isEmpty() || str(v, "houseId").equals(c.param("houseId"))) mine.add(v);
            }
            Collections.reverse(mine);
            JsonObject out = new JsonObject();
            out.addProperty("totalCount", mine.size());
            out.add("recordList", Store.page(mine, c.intParam("pageNum", 1), c.intParam("numPerPage", 20)));
            return out;
        });

        // Car pass: the user's parking spaces and the vehicles let in on them.
        b.get("api/application/vehiclepass/parkingspaces", c -> array(c.store.where("parkingSpaces", "userId", str(c.user(), "id"))));
        b.get("api/application/vehiclepass/myVehicles", c -> array(c.store.where("vehicles", "userId", str(c.user(), "id"))));
        b.get("api/application/vehiclepass/manage", c -> {
            List<JsonObject> spaces = c.store.where("parkingSpaces", "userId", str(c.user(), "id"));
            int free = 0;
            for (JsonObject space : spaces) free += c.store.first("vehicles", "parkingSpaceId", str(space, "id")) == null ? 1 : 0;
            JsonObject out = new JsonObject();
            out.addProperty("availableParkingSpace", free);
            out.add("parkingSpaceVOS", array(spaces));
            out.add("vehicleVOS", array(c.store.where("vehicles", "userId", str(c.user(), "id"))));
            return out;
        });
        b.post("api/application/vehiclepass/addVehicle", c -> {
            String plate = c.param("plateNumber");
            JsonObject space = c.store.first("parkingSpaces", "id", c.param("parkingSpaceId"));
            if (plate.length() < 7) throw new Backend.Fail("PLATE_INVALID", "车牌号有误");
            if (space == null || !str(space, "userId").equals(str(c.user(), "id"))) throw new Backend.Fail("SPACE_NOT_FOUND", "车位不存在");
            if (c.store.first("vehicles", "plateNumber", plate) != null) throw new Backend.Fail("VEHICLE_EXISTS", "该车辆已添加");
            JsonObject car = new JsonObject();
            car.addProperty("id", Integer.parseInt(c.store.nextId()));
            car.addProperty("userId", str(c.user(), "id"));
            car.addProperty("plateNumber", plate);
            car.add("parkingSpaceId", space.get("id"));
            car.add("projectId", space.get("projectId"));
            c.store.list("vehicles").add(car);
            return null;
        });
        b.get("api/application/vehiclepass/deleteVehicle", c -> {
            remove(c, "vehicles", c.param("id"), "VEHICLE_NOT_FOUND", "车辆不存在");
            return null;
        });
        // Traffic records of a plate in a project, newest first.
        b.post("api/application/vehiclepass/traffic/records", c -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject r : c.store.where("trafficRecords", "plateNumber", c.param("plateNumber"))) {
                if (c.param("projectId").isEmpty() || str(r, "projectId").equals(c.param("projectId"))) found.add(r);
            }
            Collections.reverse(found);
            return Store.page(found, c.intParam("pageNum", 1), c.intParam("numPerPage", 20));
        });

        // Safety guard: the user's emergency contacts, and the alarms they are told of.
        b.post("api/application/safetyguard/count", c -> !c.store.where("safetyContacts", "userId", str(c.user(), "id")).isEmpty());
        b.post("api/application/safetyguard/query", c -> array(c.store.where("safetyContacts", "userId", str(c.user(), "id"))));
        b.post("api/application/safetyguard/commit", c -> {
            if (c.param("contactName").isEmpty() || c.param("contactPhone").isEmpty()) throw new Backend.Fail("CONTACT_EMPTY", "请填写联系人姓名和手机号");
            JsonObject contact;
            if (c.param("id").isEmpty()) {
                contact = new JsonObject();
                contact.addProperty("id", Integer.parseInt(c.store.nextId()));
                contact.addProperty("userId", str(c.user(), "id"));
                c.store.list("safetyContacts").add(contact);
            } else {
                contact = mine(c, "safetyContacts", c.param("id"), "CONTACT_NOT_FOUND", "联系人不存在");
            }
            contact.addProperty("contactName", c.param("contactName"));
            contact.addProperty("contactPhone", c.param("contactPhone"));
            return null;
        });
        b.get("api/application/safetyguard/delete", c -> {
            remove(c, "safetyContacts", c.param("contactId"), "CONTACT_NOT_FOUND", "联系人不存在");
            return null;
        });
        b.post("api/application/safetyguard/call", c -> {
            if (c.param("eventId").isEmpty()) throw new Backend.Fail("EVENT_EMPTY", "求助事件有误");
            JsonObject alarm = new JsonObject();
            alarm.addProperty("eventId", c.param("eventId"));
            alarm.addProperty("userId", str(c.user(), "id"));
            alarm.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            JsonArray told = new JsonArray();
            for (JsonObject contact : c.store.where("safetyContacts", "userId", str(c.user(), "id"))) told.add(contact.get("contactPhone"));
            alarm.add("contactsTold", told);
            c.store.list("alarms").add(alarm);
            return null;
        });
    }

    /** The user's houses (of owners only when asked), as the app's room entries. */
    static JsonArray houses(Backend.Call c, boolean ownerOnly) {
        JsonArray out = new JsonArray();
        for (JsonObject member : c.store.where("houseMembers", "userId", str(c.user(), "id"))) {
            if (ownerOnly && !str(member, "customerType").equals("OWNER")) continue;
            JsonObject room = c.store.first("rooms", "id", str(member, "roomId"));
            JsonObject building = c.store.first("buildings", "id", str(room, "buildingId"));
            JsonObject area = c.store.first("areas", "areaId", str(building, "areaId"));
            JsonObject house = new JsonObject();
            house.add("roomId", room.get("id"));
            house.add("roomName", room.get("name"));
            house.add("areaId", area.get("areaId"));
            house.add("areaName", area.get("areaName"));
            house.add("customerType", member.get("customerType"));
            house.addProperty("defaultRoom", "NO");
            out.add(house);
        }
        return out;
    }

    /** The user's house named by its room or its area; the first house when none is named. */
    private static JsonObject house(Backend.Call c, String id) {
        for (JsonElement e : houses(c, false)) {
            JsonObject h = e.getAsJsonObject();
            if (id.isEmpty() || str(h, "roomId").equals(id) || str(h, "areaId").equals(id)) return h;
        }
        throw new Backend.Fail("HOUSE_NOT_FOUND", "房屋不存在");
    }

    private static JsonObject mine(Backend.Call c, String list, String id, String code, String message) {
        JsonObject item = c.store.first(list, "id", id);
        if (item == null || !str(item, "userId").equals(str(c.user(), "id"))) throw new Backend.Fail(code, message);
        return item;
    }

    private static void remove(Backend.Call c, String list, String id, String code, String message) {
        c.store.list(list).remove(mine(c, list, id, code, message));
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }
}
