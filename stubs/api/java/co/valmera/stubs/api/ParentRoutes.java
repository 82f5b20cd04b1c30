/*
 * Part of the API replacement (see ApiServer): a student's parents. A parent's mobile number and
 * email must not be another parent's of the same organisation.
 */
package co.valmera.stubs.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ParentRoutes {

    private ParentRoutes() {
    }

    static void register(ApiServer api) {
        api.route("POST", "/students/{studentId}/parents", r -> {
            JsonObject user = r.user();
            JsonObject student = api.require("students", "id", r.pathInt("studentId"));
            int orgId = student.get("orgId").getAsInt();
            if (orgId != user.get("orgId").getAsInt()) throw new ApiServer.ApiException(403, "Not a student of your organisation");
            checkUnique(api, orgId, -1, r.body);
            JsonObject parent = new JsonObject();
            parent.addProperty("id", api.nextId("parents"));
            parent.addProperty("orgId", orgId);
            parent.addProperty("studentId", student.get("id").getAsInt());
            copy(r.body, parent);
            api.list("parents").add(parent);
            return api.answer("Parent added", parent);
        });
        api.route("PUT", "/parents/{parentId}", r -> {
            JsonObject user = r.user();
            JsonObject parent = api.require("parents", "id", r.pathInt("parentId"));
            int orgId = parent.get("orgId").getAsInt();
            if (orgId != user.get("orgId").getAsInt()) throw new ApiServer.ApiException(403, "Not a parent of your organisation");
            checkUnique(api, orgId, parent.get("id").getAsInt(), r.body);
            copy(r.body, parent);
            return api.answer("Parent updated", parent);
        });
    }

    private static void copy(JsonObject from, JsonObject to) {
        for (String field : new String[]{"name", "mobile", "email"}) {
            to.addProperty(field, ApiServer.str(from, field) == null ? "" : ApiServer.str(from, field));
        }
    }

    private static void checkUnique(ApiServer api, int orgId, int parentId, JsonObject body) {
        if (ApiServer.str(body, "name") == null || ApiServer.str(body, "name").trim().isEmpty()) {
            throw new ApiServer.ApiException(400, "A parent needs a name");
        }
        for (JsonElement e : api.list("parents")) {
            JsonObject other = e.getAsJsonObject();
            if (other.get("orgId").getAsInt() != orgId || other.get("id").getAsInt() == parentId) continue;
            for (String field : new String[]{"mobile", "email"}) {
                String value = ApiServer.str(body, field);
                if (value != null && !value.isEmpty() && value.equalsIgnoreCase(ApiServer.str(other, field))) {
                    throw new ApiServer.ApiException(409, "This " + (field.equals("mobile") ? "mobile number" : "email")
                            + " is already used by another parent");
                }
            }
        }
    }
}
