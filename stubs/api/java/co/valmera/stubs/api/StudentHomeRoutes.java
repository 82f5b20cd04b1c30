/*
 * Part of the API replacement (see ApiServer): the student home. The tabs and home settings of the
 * user's organisation, its sticky card, batch codes, coupon holds, payment methods and checkout
 * orders. A batch code's count is the number of the student's join requests still waiting for the
 * tutor: "0" for a member.
 */
package co.valmera.stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class StudentHomeRoutes {

    private StudentHomeRoutes() {
    }

    static void register(ApiServer api) {
        api.route("GET", "/students/home/tabs", r -> {
            JsonObject user = r.user();
            JsonArray tabs = new JsonArray();
            for (JsonElement e : api.list("bottomTabs")) {
                JsonObject tab = e.getAsJsonObject();
                if (sameOrg(tab, user) && tab.get("userType").equals(user.get("type"))) tabs.add(tab);
            }
            JsonObject data = new JsonObject();
            data.add("tabs", tabs);
            return api.answer(null, data);
        });
        api.route("GET", "/students/home", r -> api.answer(null, api.require("homeSettings", "orgId", r.user().get("orgId"))));
        api.route("GET", "/students/cards/sticky", r -> api.answer(null, stickyCard(api, r.user())));
        api.route("POST", "/students/cards/sticky/dismiss", r -> {
            JsonObject user = r.user();
            JsonObject card = stickyCard(api, user);
            if (card == null) throw new ApiServer.ApiException(404, "No card to dismiss");
            card.getAsJsonArray("dismissedBy").add(user.get("id"));
            return api.answer("You won't see this card again", null);
        });
        api.route("GET", "/students/batches/{code}/check", r -> {
            JsonObject user = r.user();
            JsonObject batch = batch(api, user, r.path.get("code"));
            if (batch.getAsJsonArray("studentIds").contains(user.get("id"))) return api.answer(null, "0");
            if (requests(batch).contains(user.get("id"))) return api.answer(null, "1");
            throw new ApiServer.ApiException(400, "You are not a member of this batch");
        });
        api.route("POST", "/students/batches/{code}/join", r -> {
            JsonObject user = r.user();
            JsonObject batch = batch(api, user, r.path.get("code"));
            JsonElement id = user.get("id");
            if (batch.getAsJsonArray("studentIds").contains(id) || requests(batch).contains(id)) {
                throw new ApiServer.ApiException(400, "You have already joined this batch");
            }
            boolean approval = batch.has("approval") && batch.get("approval").getAsBoolean();
            (approval ? requests(batch) : batch.getAsJsonArray("studentIds")).add(id);
            return api.answer(approval ? "Request sent to the tutor" : "Batch joined", approval ? "1" : "0");
        });
        api.route("POST", "/coupons/apply", r -> applyCoupon(api, r.user(), r.body));
        api.route("POST", "/coupons/release", r -> {
            JsonObject user = r.user();
            int released = 0;
            for (JsonElement e : api.list("redemptions")) {
                JsonObject held = e.getAsJsonObject();
                if (held.get("userId").equals(user.get("id")) && "HELD".equals(ApiServer.str(held, "status"))
                        && held.get("code").getAsString().equalsIgnoreCase(ApiServer.str(r.body, "couponCode"))) {
                    held.addProperty("status", "RELEASED");
                    released++;
                }
            }
            return api.answer(released + " coupon hold(s) released", null);
        });
        api.route("GET", "/payments/gateways", r -> {
            JsonObject user = r.user();
            for (JsonElement e : api.list("paymentMethods")) {
                JsonObject product = e.getAsJsonObject();
                if (!sameOrg(product, user) || !product.get("product").getAsString().equals(r.query.get("product"))) continue;
                JsonArray methods = product.getAsJsonArray("methods");
                JsonObject response = new JsonObject();
                response.addProperty("showModal", methods.size() > 1 ? 1 : 0);
                response.add("methods", methods);
                response.add("defaultGatewayCode", methods.get(0).getAsJsonObject().get("gatewayCode"));
                JsonObject answer = new JsonObject();
                answer.add("response", response);
                return answer;
            }
            throw new ApiServer.ApiException(404, "No payment methods for " + r.query.get("product"));
        });
        api.route("POST", "/payments/checkout", r -> checkout(api, r.user(), r.body));
    }

    private static boolean sameOrg(JsonObject o, JsonObject user) {
        return o.get("orgId").equals(user.get("orgId"));
    }

    /** The first card of the user's organisation that the user has not dismissed. */
    private static JsonObject stickyCard(ApiServer api, JsonObject user) {
        for (JsonElement e : api.list("stickyCards")) {
            JsonObject card = e.getAsJsonObject();
            if (sameOrg(card, user) && !card.getAsJsonArray("dismissedBy").contains(user.get("id"))) return card;
        }
        return null;
    }

    private static JsonObject batch(ApiServer api, JsonObject user, String code) {
        JsonObject batch = api.find("batches", "batchCode", code);
        if (batch == null || !sameOrg(batch, user)) throw new ApiServer.ApiException(404, "No batch with the code " + code);
        return batch;
    }

    /** The students waiting for the tutor to let them into the batch. */
    private static JsonArray requests(JsonObject batch) {
        if (!batch.has("requests")) batch.add("requests", new JsonArray());
        return batch.getAsJsonArray("requests");
    }

    /**
     * Holds an active coupon (codes compared without regard to case) for the user when it applies to
     * every course and neither its total nor the user's limit (-1: none) is reached; else errors.
     */
    private static JsonObject applyCoupon(ApiServer api, JsonObject user, JsonObject body) {
        String code = ApiServer.str(body, "couponCode");
        JsonObject coupon = null;
        for (JsonElement e : api.list("coupons")) {
            if (sameOrg(e.getAsJsonObject(), user) && code.equalsIgnoreCase(ApiServer.str(e.getAsJsonObject(), "code"))) coupon = e.getAsJsonObject();
        }
        String error = null;
        if (coupon == null || !coupon.get("active").getAsBoolean()) {
            error = "This coupon code is not valid";
        } else {
            code = ApiServer.str(coupon, "code");
            for (JsonElement course : body.getAsJsonArray("courses")) {
                if (!coupon.get("applicableToAllCourses").getAsBoolean() && !coupon.getAsJsonArray("courseIds").contains(course)) {
                    error = "This coupon is not valid for this course";
                }
            }
            int used = 0;
            int usedByUser = 0;
            for (JsonElement e : api.list("redemptions")) {
                JsonObject o = e.getAsJsonObject();
                if (code.equals(ApiServer.str(o, "code")) && !"RELEASED".equals(ApiServer.str(o, "status"))) {
                    used++;
                    if (o.get("userId").equals(user.get("id"))) usedByUser++;
                }
            }
            int total = coupon.get("totalLimit").getAsInt();
            int perUser = coupon.get("userLimit").getAsInt();
            if (error == null && total != -1 && used >= total) error = "This coupon has been used up";
            if (error == null && perUser != -1 && usedByUser >= perUser) error = "You have already used this coupon";
        }
        JsonObject answer = new JsonObject();
        if (error != null) {
            JsonArray errors = new JsonArray();
            errors.add(api.answer(error, null));
            answer.add("errors", errors);
            return answer;
        }
        JsonObject held = new JsonObject();
        held.addProperty("id", "RDM-" + (api.list("redemptions").size() + 1));
        held.addProperty("code", code);
        held.add("userId", user.get("id"));
        held.addProperty("status", "HELD");
        api.list("redemptions").add(held);
        JsonObject data = new JsonObject();
        data.add("redemptionId", held.get("id"));
        answer.add("data", data);
        return answer;
    }

    /** Creates the order on the gateway's terms; the coupon held for it becomes the order's. */
    private static JsonObject checkout(ApiServer api, JsonObject user, JsonObject body) {
        String code = ApiServer.str(body, "gatewayCode");
        JsonObject gateway = api.find("gateways", "code", code);
        if (gateway == null) throw new ApiServer.ApiException(400, "Unknown payment gateway " + code);
        if (body.getAsJsonArray("courseList") == null || body.getAsJsonArray("courseList").size() == 0) {
            throw new ApiServer.ApiException(400, "Nothing to pay for");
        }
        int id = api.nextId("orders");
        String orderId = "ORD-" + id;
        String redemptionId = ApiServer.str(body, "redemptionId");
        if (redemptionId != null) {
            JsonObject held = api.find("redemptions", "id", redemptionId);
            if (held == null || !held.get("userId").equals(user.get("id")) || !"HELD".equals(ApiServer.str(held, "status"))) {
                throw new ApiServer.ApiException(400, "This coupon is no longer held for you");
            }
            held.addProperty("status", "ORDERED");
            held.addProperty("orderId", orderId);
        }
        JsonObject order = body.deepCopy();
        order.addProperty("id", id);
        order.addProperty("orderId", orderId);
        order.add("userId", user.get("id"));
        api.list("orders").add(order);

        String page = ApiServer.str(gateway, "payUrl") + orderId;
        JsonObject notes = new JsonObject();
        notes.addProperty("orderId", orderId);
        JsonObject prefill = new JsonObject();
        prefill.add("name", user.get("name"));
        JsonObject cart = new JsonObject();
        cart.addProperty("orderId", orderId);
        cart.addProperty("gatewayCode", code);
        cart.addProperty("gatewayOrderId", code.toLowerCase() + "_" + orderId);
        cart.add("gatewayKey", gateway.get("key"));
        cart.addProperty("gatewayNotes", notes.toString());
        cart.addProperty("prefillData", prefill.toString());
        cart.addProperty("gatewayConfig", gateway.get("config").toString());
        cart.add("gatewayTimeout", gateway.get("timeout"));
        cart.addProperty("completeUrl", page + "/complete?orderId=" + orderId);
        cart.addProperty("errorUrl", page + "/error");
        if (gateway.get("hosted").getAsBoolean()) {
            JsonObject deepLink = new JsonObject();
            deepLink.addProperty("screen", "COURSE_OVERVIEW_WEBVIEW");
            deepLink.addProperty("paramOne", page);
            cart.add("deepLink", deepLink);
        }
        return cart;
    }
}
