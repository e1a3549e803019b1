// Stand-in for the app's backend: the main screen's paths StartRoutes does not serve (the check
// that a town has published an applet scheme, asked before the fair tab's page loads).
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
    }
}
