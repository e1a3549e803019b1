// Stand-in for the app's backend: the door intercom's side of a household, its SIP account with the
// talk-back switch (isAnswer 1 = on) and its call log, newest first, in pages.
package backend;

import static backend.Store.str;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class SafeCallRoutes {

    static void register(Backend b) {
        b.get("api/doorapplication/intercom/sipInfo", c -> {
            JsonObject user = c.user();
            if (!c.param("phone").equals(str(user, "userPhone"))) throw new Backend.Fail("PHONE_MISMATCH", "手机号与账号不符");
            JsonObject sip = c.store.first("sipAccounts", "userId", str(user, "id"));
            if (sip == null) return null;
            JsonObject out = new JsonObject();
            for (String key : new String[]{"sipAccount", "sipPassword", "isAnswer"}) out.add(key, sip.get(key));
            return out;
        });
        b.get("api/doorapplication/intercom/callLogs", c -> {
            if (!c.param("mobile").equals(str(c.user(), "userPhone"))) throw new Backend.Fail("PHONE_MISMATCH", "手机号与账号不符");
            List<JsonObject> calls = new ArrayList<>();
            for (JsonObject call : c.store.where("callLogs", "mobile", c.param("mobile"))) calls.add(0, call);
            JsonObject out = new JsonObject();
            out.addProperty("totalCount", calls.size());
            out.add("recordList", Store.page(calls, c.intParam("pageNum", 1), c.intParam("pageSize", 10)));
            return out;
        });
    }
}
