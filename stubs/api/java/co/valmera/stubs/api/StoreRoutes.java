/*
 * Part of the API replacement (see ApiServer): the store. A session check answers the
 * organisation's offline session length; a new access token replaces the user's.
 */
package co.valmera.stubs.api;

import com.google.gson.JsonObject;

final class StoreRoutes {

    private StoreRoutes() {
    }

    static void register(ApiServer api) {
        api.route("GET", "/offline/session", r -> {
            JsonObject check = new JsonObject();
            check.add("offlineSessionDuration",
                    api.require("organizations", "id", r.user().get("orgId").getAsInt()).get("offlineSessionDuration"));
            return api.answer("Session valid", check);
        });
        api.route("POST", "/auth/token", r -> {
            JsonObject user = r.user();
            JsonObject token = new JsonObject();
            token.addProperty("accessToken", "token-" + user.get("id").getAsInt() + "-" + System.nanoTime());
            user.add("accessToken", token.get("accessToken"));
            return api.answer("Token refreshed", token);
        });
    }
}
