package co.valmera.app.data.model.common.deeplink

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A screen of the app and up to five parameters for it.
 */
class DeeplinkModel {
    @Expose @SerializedName("screen") var screen: String? = null
    @Expose @SerializedName("paramOne") var paramOne: String? = null
    @Expose @SerializedName("paramTwo") var paramTwo: String? = null
    @Expose @SerializedName("paramThree") var paramThree: String? = null
    @Expose @SerializedName("paramFour") var paramFour: String? = null
    @Expose @SerializedName("paramFive") var paramFive: String? = null
}
