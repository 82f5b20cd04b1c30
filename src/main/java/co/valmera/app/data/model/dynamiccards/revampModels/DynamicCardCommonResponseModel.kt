/*
 * Gson models of the home's sticky card response and of the course that a checkout deeplink buys.
 * The response wraps an optional data object that holds a card and its background colour, and it
 * inherits message from BaseResponseModel.
 */
package co.valmera.app.data.model.dynamiccards.revampModels

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.dynamiccards.CardResponseModel
import com.google.gson.annotations.SerializedName

/** The home's sticky card; data is null when there is none. */
class DynamicCardCommonResponseModel : BaseResponseModel() {
    @SerializedName("data") var data: DynamicCardCommonDataModel? = null
}

/**
 * Either field may be null when the server leaves it out.
 */
class DynamicCardCommonDataModel {
    @SerializedName("card") var card: CardResponseModel? = null
    @SerializedName("bgColor") var bgColor: String? = null
}

/** The course a checkout deeplink buys (its paramFour, as JSON). */
class RecentCourseInfoCardModel {
    @SerializedName("courseName") var courseName: String? = null
    @SerializedName("courseList") var courseList: List<Int>? = null
    @SerializedName("courseStringArray") var courseStringArray: ArrayList<String>? = null
    /**
     * Nullable, so a missing amount stays null rather than 0.
     */
    @SerializedName("currentAmount") var currentAmount: Double? = null
    @SerializedName("couponCode") var couponCode: String? = null
    /** Constants.ConfigFlag. */
    @SerializedName("isCouponApplied") var isCouponApplied: Int? = null
    @SerializedName("installmentId") var installmentId: Int? = null
    @SerializedName("deliveryAddressId") var deliveryAddressId: Int? = null
    @SerializedName("returnUrl") var returnUrl: String? = null
}
