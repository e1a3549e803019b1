// Stand-in for the app's backend: the signed-in user's car plates (/user-car), paged, added,
// changed and deleted.
package backend;

import static backend.Store.str;

import com.google.gson.JsonObject;

class CarRoutes {

    static void register(Backend b) {
        b.get("/user-car/page", c -> {
            java.util.List<JsonObject> cars = c.store.where("cars", "userId", str(c.user(), "id"));
            JsonObject out = new JsonObject();
            out.addProperty("count", cars.size());
            out.add("list", Store.page(cars, c.intParam("p", 1), c.intParam("c", 10)));
            return out;
        });
        b.post("/user-car", c -> {
            JsonObject car = new JsonObject();
            car.addProperty("id", c.store.nextId());
            car.addProperty("userId", str(c.user(), "id"));
            car.addProperty("plateNumber", c.param("plateNumber"));
            c.store.list("cars").add(car);
            return car.get("id").getAsString();
        });
        b.route("PUT", "/user-car", c -> {
            own(c, c.param("id")).addProperty("plateNumber", c.param("plateNumber"));
            return null;
        });
        b.route("DELETE", "/user-car/{id}", c -> {
            c.store.list("cars").remove(own(c, c.path("id")));
            return null;
        });
    }

    /** The user's car of that id. */
    private static JsonObject own(Backend.Call c, String id) {
        JsonObject car = c.store.first("cars", "id", id);
        if (car == null || !str(car, "userId").equals(str(c.user(), "id"))) throw new Backend.Fail("CAR_NOT_FOUND", "车辆不存在");
        return car;
    }
}
