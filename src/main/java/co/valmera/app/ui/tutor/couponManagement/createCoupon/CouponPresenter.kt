package co.valmera.app.ui.tutor.couponManagement.createCoupon

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BaseMvpPresenter

/**
 * Second step of a coupon: asks the API whether a code is still free in the organisation.
 */
class CouponPresenter<V : CouponView>(dataManager: DataManager) : BaseMvpPresenter<V>(dataManager) {

    fun checkCouponCodeAvailability(code: String) {
        call(getDataManager().getApi().checkCouponCode(code), {
            if (it.data?.coupon == null) view?.onCouponCodeAvailable(code) else view?.onCouponCodeUnavailable(it)
        }, { view?.showError(it.message) })
    }
}
