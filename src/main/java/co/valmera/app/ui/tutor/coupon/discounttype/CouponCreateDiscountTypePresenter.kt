package co.valmera.app.ui.tutor.coupon.discounttype

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.ApiErrorException
import co.valmera.app.ui.base.BaseMvpPresenter
import com.google.gson.JsonObject
import java.util.Calendar

/**
 * First step of a coupon: loads the coupon being edited, checks the chosen times and asks the API
 * whether a percentage is a valid discount.
 */
class CouponCreateDiscountTypePresenter<V : CouponCreateView>(dataManager: DataManager) : BaseMvpPresenter<V>(dataManager) {

    fun fetchCouponDetails(code: String) {
        call(getDataManager().getApi().getCoupon(code), { view?.onCouponDetailsLoaded(it) }, { view?.onCouponDetailsLoaded(null) })
    }

    /** The day of calendar at hour:minute lies in the past. */
    fun isBeforeCurrentTime(calendar: Calendar, hour: Int, minute: Int): Boolean =
        at(calendar, hour, minute).before(Calendar.getInstance())

    /** The day of calendar at hour:minute lies before start. */
    fun isBeforeStartTime(calendar: Calendar, start: Calendar, hour: Int, minute: Int): Boolean =
        at(calendar, hour, minute).before(start)

    /** The API answers 422 for a percentage it does not take. */
    fun validatePercentDiscount(percent: Int) {
        val body = JsonObject().apply {
            addProperty("discountType", "PERCENTAGE")
            addProperty("amount", percent)
        }
        call(getDataManager().getApi().validateDiscount(body), { view?.onDiscountValidated(true) }, {
            view?.onDiscountValidated(if ((it as? ApiErrorException)?.retrofitException?.code == 422) false else null)
        })
    }

    private fun at(calendar: Calendar, hour: Int, minute: Int) = (calendar.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
    }
}
