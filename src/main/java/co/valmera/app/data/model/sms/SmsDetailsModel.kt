package co.valmera.app.data.model.sms

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The organisation's SMS balance and the terms of an SMS recharge.
 */
class SmsDetailsModel : BaseResponseModel() {
    @Expose @SerializedName("data") var data: SmsDetailsData? = null

    class SmsDetailsData {
        @Expose @SerializedName("smsLeft") var smsLeft: Long = 0
        @Expose @SerializedName("minimumSMS") var minimumSMS: Int = 0
        /** Price of one SMS in hundredths of the currency. */
        @Expose @SerializedName("perSmsCost") var perSmsCost: Int = 0
        /** Tax in percent. */
        @Expose @SerializedName("tax") var tax: Float? = null
        @Expose @SerializedName("text") var text: String? = null
    }
}
