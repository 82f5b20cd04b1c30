package co.valmera.app.data.model.videostore.overview

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** A coupon applied to courses: the redemption held for the student, or why it was refused. */
class CourseCouponApplyModel : BaseResponseModel() {
    @SerializedName("errors") var errors: List<CouponError>? = null
    @SerializedName("data") var data: Data? = null

    class CouponError {
        @SerializedName("message") var message: String? = null
    }

    class Data {
        @SerializedName("redemptionId") var redemptionId: String? = null
    }
}
