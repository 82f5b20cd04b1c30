/*
 * Part of the API replacement (see ApiServer): the store. A session check is recorded and answers
 * the organisation's offline session length; a new access token replaces the user's; the files of
 * the state (documents, media, the pages of tests and courses) are served as they are.
 */
package co.valmera.stubs.api;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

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
        api.route("POST", "/auth/token", r -> {
            JsonObject user = r.user();
            JsonObject token = new JsonObject();
            token.addProperty("accessToken", "token-" + user.get("id").getAsInt() + "-" + System.nanoTime());
            user.add("accessToken", token.get("accessToken"));
            return api.answer("Token refreshed", token);
        });
        api.route("GET", "/files/{name}", r ->
                ApiServer.str(api.require("files", "name", r.path.get("name")), "content").getBytes(StandardCharsets.UTF_8));
    }
}
