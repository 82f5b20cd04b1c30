package co.valmera.app.data.model.login_signup_otp

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The signed-in user's organisation, as the login stored it.
 */
class OrganizationDetails {
    @Expose @SerializedName("id") var id: Int = 0
    @Expose @SerializedName("orgName") var orgName: String = ""
    @Expose @SerializedName("orgCode") var orgCode: String? = null
    @Expose @SerializedName("appIconUrl") var appIconUrl: String = ""
    /** Dialling code of the organisation's country, e.g. "91". */
    @Expose @SerializedName("countryISO") var countryISO: String? = null
    @Expose @SerializedName("mobileRegex") var mobileRegex: String? = null
    /** Which of mobile and email a new user must give: Constants.UserInfoType. */
    @Expose @SerializedName("saveUserInfoType") var saveUserInfoType: Int = 1
    @Expose @SerializedName("helpAndSupport") var helpAndSupport: HelpAndSupport? = null
    /** Recharges go through help and support instead of the recharge screen. */
    @Expose @SerializedName("helpAndSupportRequired") var helpAndSupportRequired: Boolean = false
    @Expose @SerializedName("currencyConfig") var currencyConfig: CurrencyConfig? = null
    @Expose @SerializedName("sharingSettings") var sharingSettings: SharingSettings? = null

    class HelpAndSupport {
        @Expose @SerializedName("deeplink") var deeplink: DeeplinkModel? = null
    }

    class CurrencyConfig {
        @Expose @SerializedName("symbol") var symbol: String? = null
        @Expose @SerializedName("code") var code: String? = null
        /** Constants.ConfigFlag: YES when the symbol follows the amount. */
        @Expose @SerializedName("postfix") var postfix: Int = 0
    }

    class SharingSettings {
        /** Constants.ConfigFlag: YES when scores go to the share sheet, NO straight to WhatsApp. */
        @get:JvmName("getIsGenericShare") @Expose @SerializedName("isGenericShare") var isGenericShare: Int = 0
    }
}
