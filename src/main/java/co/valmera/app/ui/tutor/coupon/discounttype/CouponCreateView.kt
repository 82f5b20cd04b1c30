package co.valmera.app.ui.tutor.coupon.discounttype

import co.valmera.app.ui.base.MvpView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel

interface CouponCreateView : MvpView {
    /** null when the coupon could not be loaded. */
    fun onCouponDetailsLoaded(couponDetails: CouponBaseModel?)

    /** null when the API could not be asked. */
    fun onDiscountValidated(isDiscountValid: Boolean?)
}
