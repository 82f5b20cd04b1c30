package co.valmera.app.ui.tutor.couponManagement.couponModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A stored coupon as the API gives it. Dates are epoch millis as text, "-1" for no end; -1 in
 * maxAmount means no cap, in totalLimit and userLimit unlimited.
 */
class CouponListModel {
    @Expose @SerializedName("name") var name: String? = null
    @Expose @SerializedName("code") var code: String? = null
    @Expose @SerializedName("discountType") var discountType: String? = null
    @Expose @SerializedName("amount") var amount: Double? = null
    @Expose @SerializedName("maxAmount") var maxAmount: Double? = null
    @Expose @SerializedName("minimumCartValueAllowed") var minimumCartValueAllowed: Double? = null
    @Expose @SerializedName("startDateTime") var startDateTime: String? = null
    @Expose @SerializedName("endDateTime") var endDateTime: String? = null
    @Expose @SerializedName("active") var active: Boolean? = null
    @Expose @SerializedName("couponType") var couponType: String? = null
    @Expose @SerializedName("applicableToAllCourses") var applicableToAllCourses: Boolean? = null
    @Expose @SerializedName("totalLimit") var totalLimit: Int? = null
    @Expose @SerializedName("userLimit") var userLimit: Int? = null
    @Expose @SerializedName("visible") var visible: Boolean? = null
}
