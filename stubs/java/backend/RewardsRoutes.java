// Stand-in for the app's backend: rewards. The signed-in user's growth (its level from the levels'
// thresholds) and score, level rights, task types and tasks, exchange items and the user's
// exchanges, and the user's growth and score records.
package backend;

import static backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class RewardsRoutes {

    static void register(Backend b) {
        b.get("/score/getReputationDetail", c -> {
            JsonObject me = mine(c), level = level(c, me, null), next = next(c, level), out = new JsonObject();
            out.addProperty("medalImg", str(level, "medalImg"));
            out.add("growthValue", me.get("growthValue"));
            out.addProperty("nextLevelGrowth", next == null ? 0 : next.get("growth").getAsInt() - me.get("growthValue").getAsInt());
            out.add("lastChange", me.get("lastChange"));
            return out;
        });
        b.get("/score/getMyScore", c -> {
            JsonObject out = new JsonObject();
            out.add("totalScore", mine(c).get("totalScore"));
            return out;
        });
        b.get("/growth/levelRights", c -> {
            JsonObject me = mine(c), mineLevel = level(c, me, null);
            JsonObject level = c.param("ranking").isEmpty() ? mineLevel : level(c, me, c.param("ranking")), next = next(c, level);
            int ranking = level.get("ranking").getAsInt(), userRanking = mineLevel.get("ranking").getAsInt();
            JsonObject out = new JsonObject();
            out.addProperty("ranking", ranking);
            out.addProperty("userRanking", userRanking);
            out.addProperty("levelName", str(level, "levelName"));
            out.addProperty("nextLevelTotalValue", next == null ? 0 : next.get("growth").getAsInt() - level.get("growth").getAsInt());
            out.addProperty("nextLevelNeedValue", next == null ? 0 : Math.max(0, next.get("growth").getAsInt() - me.get("growthValue").getAsInt()));
            JsonArray rights = new JsonArray();
            for (JsonElement e : level.getAsJsonArray("rights")) {
                JsonObject right = e.getAsJsonObject().deepCopy();
                right.addProperty("levelRanking", ranking);
                right.addProperty("isHave", ranking <= userRanking);
                rights.add(right);
            }
            out.add("rights", rights);
            return out;
        });
        b.get("/activityType/allTypes", c -> {
            String me = str(c.user(), "id");
            JsonArray types = new JsonArray();
            for (JsonElement e : c.store.list("taskTypes")) {
                JsonObject type = e.getAsJsonObject().deepCopy();
                int n = 0;
                for (JsonObject task : c.store.where("tasks", "activityType", str(type, "activityType"))) n += joined(task, me) ? 1 : 0;
                type.addProperty("signUpNum", n);
                type.addProperty("completeCount", n);
                types.add(type);
            }
            JsonObject out = new JsonObject();
            out.add("activityType", types);
            return out;
        });
        b.get("/activityInfo/getList", c -> {
            c.user();
            List<JsonObject> tasks = new ArrayList<>();
            for (JsonObject task : c.store.where("tasks", "activityType", c.param("activityType"))) {
                JsonObject t = task.deepCopy();
                t.remove("participants");
                tasks.add(t);
            }
            return list(Store.page(tasks, c.intParam("p", 1), c.intParam("c", 10)));
        });
        b.get("/activityInfo/countAllUser", c -> {
            Set<String> users = new HashSet<>();
            for (JsonElement e : c.store.list("tasks")) e.getAsJsonObject().getAsJsonArray("participants").forEach(u -> users.add(u.getAsString()));
            return users.size();
        });
        b.get("/score/getLastExchangeItems", c -> {
            c.user();
            List<JsonObject> items = new ArrayList<>();
            c.store.list("exchangeItems").forEach(e -> items.add(e.getAsJsonObject()));
            return list(Store.page(items, c.intParam("p", 1), c.intParam("c", 10)));
        });
        b.get("/score/getMyExchangeItemList", c -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject x : c.store.where("exchanges", "userId", str(c.user(), "id"))) items.add(c.store.first("exchangeItems", "id", str(x, "itemId")));
            return list(Store.page(items, c.intParam("p", 1), c.intParam("c", 10)));
        });
        b.get("/growth/getReputationRecordPage", c -> records(c, "growth"));
        b.get("/score/getScoreRecordList", c -> records(c, "score"));
    }

    /** The signed-in user's rewards. */
    private static JsonObject mine(Backend.Call c) {
        JsonObject me = c.store.first("rewards", "userId", str(c.user(), "id"));
        if (me == null) throw new Backend.Fail("REWARDS_NOT_FOUND", "暂无成长信息");
        return me;
    }

    /** The level of that ranking, or else the highest one the user's growth has reached. */
    private static JsonObject level(Backend.Call c, JsonObject me, String ranking) {
        JsonObject found = null;
        for (JsonElement e : c.store.list("levels")) {
            JsonObject level = e.getAsJsonObject();
            if (ranking != null ? str(level, "ranking").equals(ranking) : level.get("growth").getAsInt() <= me.get("growthValue").getAsInt()) found = level;
        }
        if (found == null) throw new Backend.Fail("LEVEL_NOT_FOUND", "等级不存在");
        return found;
    }

    private static JsonObject next(Backend.Call c, JsonObject level) {
        return c.store.first("levels", "ranking", String.valueOf(level.get("ranking").getAsInt() + 1));
    }

    private static boolean joined(JsonObject task, String user) {
        for (JsonElement u : task.getAsJsonArray("participants")) if (u.getAsString().equals(user)) return true;
        return false;
    }

    private static Object records(Backend.Call c, String kind) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject r : c.store.where("rewardRecords", "userId", str(c.user(), "id"))) if (str(r, "kind").equals(kind)) records.add(r);
        return list(Store.page(records, c.intParam("p", 1), c.intParam("c", 10)));
    }

    private static JsonObject list(JsonArray items) {
        JsonObject out = new JsonObject();
        out.add("list", items);
        return out;
    }
}
