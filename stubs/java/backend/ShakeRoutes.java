// Stand-in for the app's backend: the shake check of the main screen (whether the town's safety
// alarm answers a shake, and with which applet), from the seed's "shakeOptions".
package backend;

import com.google.gson.JsonObject;

class ShakeRoutes {

    static void register(Backend b) {
        b.post("town/apply/check/safetyGuard", c -> {
            JsonObject option = c.store.first("shakeOptions", "townId", c.param("townId"));
            if (option != null && Store.str(option, "applyPublishType").equals(c.param("applyPublishType"))) return option;
            JsonObject none = new JsonObject();
            none.addProperty("status", false);
            return none;
        });
    }
}
