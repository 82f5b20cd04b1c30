package co.valmera.app.data.model.login_signup_otp

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The signed-in user, as the login stored it. type is a Constants.UserType value.
 */
class User {
    @Expose @SerializedName("id") var id: Int = 0
    @Expose @SerializedName("name") var name: String? = null
    @Expose @SerializedName("type") var type: Int = 0
    @Expose @SerializedName("accessToken") var accessToken: String? = null
    /** The session's hash, which the app's web pages take in their URL. */
    @Expose @SerializedName("hash") var hash: String = ""
    /** The organisation lets this user recharge its SMS and live-class hours. */
    @Expose @SerializedName("canRecharge") var canRecharge: Boolean = false
}
