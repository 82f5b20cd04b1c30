/*
 * Part of the API replacement (see ApiServer): the courses a live class can be held for. The
 * organisation's courses of the requested type whose name holds the search text, a page at a time:
 * a page is a window of those courses without the requested preselected ones, so that it does not
 * shift when the preselected ids change; the preselected ones (in their order, marked selected)
 * come before the first page only.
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
            JsonArray courses = new JsonArray();
            for (int id : preSelected) {
                JsonObject course = api.find("courses", "id", id);
                if (page == 1 && course != null && matches(course, orgId, type, search)) courses.add(row(course, 1));
            }
            int from = (page - 1) * limit;
            int matching = 0;
            for (JsonElement e : api.list("courses")) {
                JsonObject course = e.getAsJsonObject();
                if (!matches(course, orgId, type, search)) continue;
                if (matching >= from && matching < from + limit && !preSelected.contains(course.get("id").getAsInt())) {
                    courses.add(row(course, 0));
                }
                matching++;
            }
            JsonObject data = new JsonObject();
            data.add("courses", courses);
            data.addProperty("nextPage", from + limit < matching);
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
