/*
 * Part of the API replacement (see ApiServer): an organisation's SMS balance and live-class hours,
 * and their recharges (who may recharge is in the signed-in session). A paid live recharge first pays off
 * the hours owed (negative credits); the rest is added to the hours left.
 */
package co.valmera.stubs.api;

import com.google.gson.JsonObject;

final class RechargeRoutes {

    private RechargeRoutes() {
    }

    static void register(ApiServer api) {
        api.route("GET", "/recharge/sms", r -> api.answer("", recharge(api, r.user()).get("sms")));
        api.route("GET", "/recharge/live", r -> api.answer("", recharge(api, r.user()).get("live")));
        api.route("POST", "/recharge/sms/payments", r -> {
            JsonObject sms = recharge(api, r.user()).getAsJsonObject("sms");
            sms.addProperty("smsLeft", sms.get("smsLeft").getAsLong() + r.body.get("units").getAsLong());
            return api.answer("SMS recharged", sms);
        });
        api.route("POST", "/recharge/live/payments", r -> {
            JsonObject live = recharge(api, r.user()).getAsJsonObject("live");
            long units = r.body.get("units").getAsLong();
            long owed = Math.min(units, live.get("negativeCredits").getAsLong());
            live.addProperty("negativeCredits", live.get("negativeCredits").getAsLong() - owed);
            live.addProperty("durationLeft", live.get("durationLeft").getAsLong() + units - owed);
            return api.answer("Live class hours recharged", live);
        });
    }

    /** The recharge terms and balances of the user's organisation. */
    private static JsonObject recharge(ApiServer api, JsonObject user) {
        return api.require("recharges", "orgId", user.get("orgId").getAsInt());
    }
}
