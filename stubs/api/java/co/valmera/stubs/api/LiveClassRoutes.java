/*
 * Part of the API replacement (see ApiServer): the courses a live class can be held for. The
 * organisation's courses of the requested type whose name holds the search text, the requested
 * preselected ones first (in their order) and marked selected, a page at a time.
 */
package co.valmera.stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

final class LiveClassRoutes {

    private LiveClassRoutes() {
    }

    static void register(ApiServer api) {
        api.route("GET", "/live-classes/courses", r -> {
            int orgId = r.user().get("orgId").getAsInt();
            int type = Integer.parseInt(r.query.get("type"));
            int page = Integer.parseInt(r.query.get("page"));
            int limit = Integer.parseInt(r.query.get("limit"));
            String search = r.query.getOrDefault("search", "").toLowerCase();
            Set<Integer> preSelected = new LinkedHashSet<>();
            for (String id : r.query.getOrDefault("preSelected", "").split(",")) {
                if (!id.isEmpty()) preSelected.add(Integer.parseInt(id));
            }
            JsonArray listed = new JsonArray();
            for (int id : preSelected) {
                JsonObject course = api.find("courses", "id", id);
                if (course != null && matches(course, orgId, type, search)) listed.add(row(course, 1));
            }
            for (JsonElement e : api.list("courses")) {
                JsonObject course = e.getAsJsonObject();
                if (!preSelected.contains(course.get("id").getAsInt()) && matches(course, orgId, type, search)) {
                    listed.add(row(course, 0));
                }
            }
            JsonArray courses = new JsonArray();
            int from = (page - 1) * limit;
            for (int i = Math.max(from, 0); i < Math.min(from + limit, listed.size()); i++) courses.add(listed.get(i));
            JsonObject data = new JsonObject();
            data.add("courses", courses);
            data.addProperty("nextPage", from + limit < listed.size());
            return api.answer("Courses", data);
        });
    }

    private static boolean matches(JsonObject course, int orgId, int type, String search) {
        return course.get("orgId").getAsInt() == orgId && course.get("type").getAsInt() == type
                && course.get("name").getAsString().toLowerCase().contains(search);
    }

    private static JsonObject row(JsonObject course, int selected) {
        JsonObject row = new JsonObject();
        row.addProperty("courseId", course.get("id").getAsInt());
        row.addProperty("courseName", course.get("name").getAsString());
        row.addProperty("isSelected", selected);
        return row;
    }
}
