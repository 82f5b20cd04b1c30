package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The organisation's live-class hours and the terms of a live-class recharge.
 */
class LiveStreamResponseModel : BaseResponseModel() {
    @Expose @SerializedName("data") var data: LiveStreamData? = null

    class LiveStreamData {
        /** Hours of live classes left. */
        @Expose @SerializedName("durationLeft") var durationLeft: String? = null
        @Expose @SerializedName("minimumLive") var minimumLive: Int? = null
        /** Hours used beyond the balance, owed before the next recharge. */
        @Expose @SerializedName("negativeCredits") var negativeCredits: Int? = null
        /** Price of one hour. */
        @Expose @SerializedName("perLiveCost") var perLiveCost: Float? = null
        /** Tax in percent. */
        @Expose @SerializedName("tax") var tax: Float? = null
        @Expose @SerializedName("text") var text: String? = null
    }
}
