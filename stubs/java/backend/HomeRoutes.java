// Stand-in for the app's backend: the main screen's paths StartRoutes does not serve (the check
// that a town has published an applet scheme, asked before the fair tab's page loads; the cell the
// voice assistant's intent opens in a town, from the seed's "aiIntents").
package backend;

import static backend.Store.str;

class HomeRoutes {

    static void register(Backend b) {
        // Passes when the town has published the scheme, else refuses.
        b.post("/town/apply/check/urlSchemes", c -> {
            for (com.google.gson.JsonObject s : c.store.where("publishedSchemes", "townId", c.param("townId"))) {
                if (str(s, "urlSchemes").equals(c.param("urlSchemes"))) return "";
            }
            throw new Backend.Fail("APPLY_NOT_PUBLISHED", "应用未发布");
        });
        // The town's cell for the intent, else refused.
        b.get("/app/library/mapper/{item}/{townId}", c -> {
            for (com.google.gson.JsonObject cell : c.store.where("aiIntents", "townId", c.path("townId"))) {
                if (str(cell, "intent").equals(c.path("item"))) return cell;
            }
            throw new Backend.Fail("AI_INTENT_UNKNOWN", "未找到对应的应用");
        });
    }
}
