/*
 * Part of the API replacement (see ApiServer): the store's offline side. A session check is
 * recorded and answers the organisation's offline session length.
 */
package co.valmera.stubs.api;

import com.google.gson.JsonObject;

final class StoreRoutes {

    private StoreRoutes() {
    }

    static void register(ApiServer api) {
        api.route("GET", "/offline/session", r -> {
            JsonObject user = r.user();
            JsonObject check = new JsonObject();
            check.addProperty("userId", user.get("id").getAsInt());
            check.addProperty("checkedAt", System.currentTimeMillis());
            check.addProperty("networkTimeout", Boolean.parseBoolean(r.query.get("networkTimeout")));
            check.add("offlineSessionDuration",
                    api.require("organizations", "id", user.get("orgId").getAsInt()).get("offlineSessionDuration"));
            api.list("offlineSessionChecks").add(check);
            return api.answer("Session valid", check);
        });
    }
}
