/*
 * Part of the API replacement (see ApiServer): the organisation's coupons. Codes are compared
 * without regard to case.
 */
package co.valmera.stubs.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class CouponRoutes {

    private CouponRoutes() {
    }

    static void register(ApiServer api) {
        api.route("GET", "/coupons/{code}", r -> {
            JsonObject coupon = findByCode(api, r.user(), r.path.get("code"));
            if (coupon == null) throw new ApiServer.ApiException(404, "No coupon with code " + r.path.get("code"));
            return api.answer("Coupon", wrap(coupon));
        });
        api.route("GET", "/coupons/{code}/availability", r -> {
            JsonObject coupon = findByCode(api, r.user(), r.path.get("code"));
            return api.answer(coupon == null ? "Code available" : "Code already used", wrap(coupon));
        });
        api.route("POST", "/coupons/validate-discount", r -> {
            r.user();
            return api.answer("Discount valid", null);
        });
    }

    private static JsonObject findByCode(ApiServer api, JsonObject user, String code) {
        for (JsonElement e : api.list("coupons")) {
            JsonObject coupon = e.getAsJsonObject();
            if (coupon.get("orgId").getAsInt() == user.get("orgId").getAsInt() && code.equalsIgnoreCase(ApiServer.str(coupon, "code"))) {
                return coupon;
            }
        }
        return null;
    }

    private static JsonObject wrap(JsonObject coupon) {
        JsonObject data = new JsonObject();
        if (coupon != null) data.add("coupon", coupon);
        return data;
    }
}
