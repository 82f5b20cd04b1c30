package co.valmera.app.ui.tutor.couponManagement.createCoupon

import co.valmera.app.ui.base.MvpView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel

interface CouponView : MvpView {
    fun onCouponCodeAvailable(code: String)

    /** couponModel.data.coupon is the coupon that has the code. */
    fun onCouponCodeUnavailable(couponModel: CouponBaseModel)
}
