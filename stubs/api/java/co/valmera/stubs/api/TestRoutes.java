/*
 * Part of the API replacement (see ApiServer): the tests of a batch. A student's (or a parent's
 * ward's) results are computed from the stored attempts: the first and the last attempt, rank
 * among the students' first attempts, highest score, average time and grade; the challenge rank
 * and points from the points stored per student and test. A test is attempted
 * through its link while attempts are left.
 */
package co.valmera.stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TestRoutes {

    private TestRoutes() {
    }

    static void register(ApiServer api) {
        api.route("GET", "/batches/{batchCode}/tests/{batchTestId}/stats", r -> {
            JsonObject test = api.require("batchTests", "batchTestId", r.pathInt("batchTestId"));
            if (!test.get("batchCode").getAsString().equals(r.path.get("batchCode"))) {
                throw new ApiServer.ApiException(404, "No such test in this batch");
            }
            int studentId = studentOf(api, r.user(), test);
            List<JsonObject> all = attempts(api, test, null);
            List<JsonObject> mine = attempts(api, test, studentId);
            JsonObject stats = new JsonObject();
            stats.addProperty("testId", test.get("testId").getAsInt());
            stats.addProperty("limit", test.get("limit").getAsInt());
            if (!mine.isEmpty()) {
                stats.addProperty("resultTime", ApiServer.str(test, "resultTime"));
                stats.add("firstAttempt", attemptStats(test, mine.get(0), all));
                if (mine.size() > 1) stats.add("lastAttempt", attemptStats(test, mine.get(mine.size() - 1), all));
            }
            for (JsonElement e : api.list("challengeCards")) {
                JsonObject cards = e.getAsJsonObject();
                if (cards.get("batchTestId").equals(test.get("batchTestId")) && cards.get("studentId").getAsInt() == studentId) {
                    for (String card : new String[]{"challengesCard", "canWinCard", "challengeFriendCTA"}) {
                        if (cards.has(card)) stats.add(card, cards.get(card).deepCopy());
                    }
                }
            }
            JsonObject scoreboard = stats.has("challengesCard")
                    ? stats.getAsJsonObject("challengesCard").getAsJsonObject("scoreboardCard") : null;
            if (scoreboard != null && (scoreboard.has("info") || scoreboard.has("info2"))) {
                List<Integer> points = new ArrayList<>();
                int own = 0;
                for (JsonElement e : api.list("challengePoints")) {
                    JsonObject p = e.getAsJsonObject();
                    if (!p.get("batchTestId").equals(test.get("batchTestId"))) continue;
                    points.add(p.get("points").getAsInt());
                    if (p.get("studentId").getAsInt() == studentId) own = p.get("points").getAsInt();
                }
                int rank = 1;
                for (int other : points) {
                    if (other > own) rank++;
                }
                if (scoreboard.has("info")) scoreboard.getAsJsonObject("info").addProperty("heading", "#" + rank);
                if (scoreboard.has("info2")) scoreboard.getAsJsonObject("info2").addProperty("heading", String.valueOf(own));
            }
            // the score card is offered once marks are out
            boolean marksOut = all.stream().anyMatch(a -> marks(a) != null);
            if (marksOut && test.has("shareabilityData")) stats.add("shareabilityData", test.get("shareabilityData"));
            return api.answer("Test stats", stats);
        });
        api.route("POST", "/tests/{batchTestId}/attempt-link", r -> {
            JsonObject user = r.user();
            JsonObject test = api.require("batchTests", "batchTestId", r.pathInt("batchTestId"));
            int studentId = studentOf(api, user, test);
            int max = test.get("maxAttempts").getAsInt();
            if (max != -1 && attempts(api, test, studentId).size() >= max) throw new ApiServer.ApiException(403, "No attempts left for this test");
            JsonObject link = new JsonObject();
            link.addProperty("testId", test.get("testId").getAsInt());
            link.add("onlineTestType", test.get("onlineTestType"));
            link.addProperty("url", ApiServer.str(test, "url"));
            link.add("isNative", test.get("isNative"));
            link.addProperty("cmsAccessToken", ApiServer.str(user, "accessToken"));
            return api.answer("Test link", link);
        });
    }

    /** The signed-in student, or the parent's ward, who must be in the test's batch. */
    private static int studentOf(ApiServer api, JsonObject user, JsonObject test) {
        int studentId = user.get("id").getAsInt();
        JsonObject parent = api.find("parents", "id", studentId);
        if (user.get("type").getAsInt() == 3 && parent != null) studentId = parent.get("studentId").getAsInt();
        JsonObject batch = api.require("batches", "batchCode", test.get("batchCode").getAsString());
        for (JsonElement id : batch.getAsJsonArray("studentIds")) {
            if (id.getAsInt() == studentId) return studentId;
        }
        throw new ApiServer.ApiException(403, "Not a student of this batch");
    }

    /** The test's attempts in the order they were made, of one student or (studentId null) of all. */
    private static List<JsonObject> attempts(ApiServer api, JsonObject test, Integer studentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : api.list("testAttempts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("batchTestId").equals(test.get("batchTestId"))
                    && (studentId == null || a.get("studentId").getAsInt() == studentId)) list.add(a);
        }
        return list;
    }

    private static Double marks(JsonObject attempt) {
        return attempt.has("scoredMarks") && !attempt.get("scoredMarks").isJsonNull() ? attempt.get("scoredMarks").getAsDouble() : null;
    }

    private static JsonObject attemptStats(JsonObject test, JsonObject attempt, List<JsonObject> all) {
        double maxMarks = test.get("maxMarks").getAsDouble();
        Double scored = marks(attempt);
        Map<Integer, JsonObject> firsts = new LinkedHashMap<>();
        double highest = 0, sum = 0, time = 0;
        int scoredCount = 0, timed = 0;
        for (JsonObject a : all) {
            firsts.putIfAbsent(a.get("studentId").getAsInt(), a);
            if (marks(a) != null) {
                highest = Math.max(highest, marks(a));
                sum += marks(a);
                scoredCount++;
            }
            if (a.has("timeTaken")) {
                time += a.get("timeTaken").getAsDouble();
                timed++;
            }
        }
        int rank = 0;
        if (scored != null) {
            rank = 1;
            for (JsonObject first : firsts.values()) {
                if (first.get("studentId").equals(attempt.get("studentId"))) continue;
                if (marks(first) != null && marks(first) > scored) rank++;
            }
        }
        JsonObject s = new JsonObject();
        s.addProperty("scoredMarks", scored);
        s.addProperty("maxMarks", maxMarks);
        if (scoredCount > 0) s.addProperty("maxScoredMarks", highest);
        s.addProperty("studentObtainedGrade", scored == null ? null : grade(test, scored / maxMarks));
        s.addProperty("studentTimeTaken", attempt.has("timeTaken") ? attempt.get("timeTaken").getAsString() : null);
        s.addProperty("rank", rank);
        if (timed > 0) s.addProperty("avgTimeTaken", String.valueOf(Math.round(time / timed)));
        if (scoredCount > 0) s.addProperty("avgGrade", grade(test, sum / scoredCount / maxMarks));
        if (scored != null && test.has("solutionUrl")) {
            s.addProperty("solutionUrl", test.get("solutionUrl").getAsString() + "?attempt=" + attempt.get("id").getAsInt());
        }
        if (attempt.has("sections")) s.add("sectionsList", attempt.get("sections"));
        return s;
    }

    /** The grade of the test's scale (highest "from" percentage first) that the share reaches. */
    private static String grade(JsonObject test, double share) {
        JsonArray scale = test.getAsJsonArray("grades");
        if (scale == null) return null;
        for (JsonElement g : scale) {
            if (share * 100 >= g.getAsJsonObject().get("from").getAsDouble()) return g.getAsJsonObject().get("grade").getAsString();
        }
        return null;
    }
}
