/*
 * Part of the API replacement (see ApiServer): adding contacts to a batch's students. Only the
 * batch's tutor may; every contact needs a name and a mobile number of the organisation's pattern,
 * else nothing is added. A contact whose number is a student's of the organisation adds that student.
 */
package co.valmera.stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class BatchRoutes {

    private BatchRoutes() {
    }

    static void register(ApiServer api) {
        api.route("POST", "/batches/{batchCode}/contacts", r -> {
            JsonObject user = r.user();
            JsonObject batch = api.require("batches", "batchCode", r.path.get("batchCode"));
            if (batch.get("tutorId").getAsInt() != user.get("id").getAsInt()) {
                throw new ApiServer.ApiException(403, "Not a tutor of this batch");
            }
            int orgId = batch.get("orgId").getAsInt();
            String pattern = ApiServer.str(api.require("organizations", "id", orgId), "mobileRegex");
            JsonArray contacts = r.body.has("contacts") ? r.body.getAsJsonArray("contacts") : new JsonArray();
            for (JsonElement e : contacts) {
                String name = ApiServer.str(e.getAsJsonObject(), "name");
                String mobile = ApiServer.str(e.getAsJsonObject(), "mobile");
                if (name == null || name.trim().isEmpty()) throw new ApiServer.ApiException(400, "A contact needs a name");
                if (mobile == null || !mobile.matches(pattern == null ? "[0-9]{10}" : pattern)) {
                    throw new ApiServer.ApiException(400, name + ": not a valid mobile number");
                }
            }
            JsonArray studentIds = batch.getAsJsonArray("studentIds");
            for (JsonElement e : contacts) {
                JsonObject contact = e.getAsJsonObject();
                JsonObject student = null;
                for (JsonElement s : api.list("students")) {
                    JsonObject o = s.getAsJsonObject();
                    if (o.get("orgId").getAsInt() == orgId && contact.get("mobile").getAsString().equals(ApiServer.str(o, "mobile"))) student = o;
                }
                if (student == null) {
                    student = new JsonObject();
                    student.addProperty("id", api.nextId("students"));
                    student.addProperty("orgId", orgId);
                    student.addProperty("mobile", contact.get("mobile").getAsString());
                    api.list("students").add(student);
                }
                student.addProperty("name", contact.get("name").getAsString().trim());
                JsonPrimitive id = student.getAsJsonPrimitive("id");
                if (!studentIds.contains(id)) studentIds.add(id);
            }
            return api.answer(contacts.size() + " contacts added", batch);
        });
    }
}
