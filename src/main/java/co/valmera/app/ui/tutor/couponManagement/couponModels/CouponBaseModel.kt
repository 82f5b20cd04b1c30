/*
 * Gson fills this from a coupon answer; when data or coupon is missing the field stays null, which
 * CouponPresenter reads as a free code.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * An answer about one coupon: data.coupon.
 */
class CouponBaseModel : BaseResponseModel() {
    @Expose @SerializedName("data") var data: CouponData? = null

    class CouponData {
        @Expose @SerializedName("coupon") var coupon: CouponListModel? = null
    }
}
