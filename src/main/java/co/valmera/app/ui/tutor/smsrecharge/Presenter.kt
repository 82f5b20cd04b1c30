/*
 * Each method either reads the stored user and organisation from the data manager or starts an API
 * call through the base load() and passes the answer to the view. A recharge takes two steps:
 * startSmsRecharge or startLiveRecharge loads the terms, and after payment the matching
 * onSmsPaymentSuccess or onLiveRechargePaymentSuccess reports paymentId, amount and units so the
 * view can confirm.
 */
package co.valmera.app.ui.tutor.smsrecharge

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.login_signup_otp.User
import co.valmera.app.ui.base.BaseMvpPresenter
import com.google.gson.JsonObject

/**
 * Loads the organisation's SMS or live-class recharge terms and reports paid recharges to the API.
 */
class Presenter<V : SmsRechargeView>(dataManager: DataManager) : BaseMvpPresenter<V>(dataManager) {

    // The screen asks these while it is created: they come from the session the login stored.
    fun hasPermission(): Boolean = getUser().canRecharge

    /**
     * This is false when the organisation details are null or the flag is null, not only when the
     * flag is false.
     */
    fun isHelpAndSupportRequired(): Boolean = getOrganizationDetails()?.helpAndSupportRequired == true

    fun getOrganizationDetails(): OrganizationDetails? = getDataManager().getOrgDetails()

    fun getUser(): User = getDataManager().getUser()

    fun startSmsRecharge() {
        load(getDataManager().getApi().getSmsDetails()) { view?.showSmsDetails(it.data) }
    }

    fun startLiveRecharge() {
        load(getDataManager().getApi().getLiveStreamDetails()) { view?.showLiveStreamDetails(it) }
    }

    fun onSmsPaymentSuccess(paymentId: String, amount: Long, id: Long) {
        load(getDataManager().getApi().reportSmsPayment(payment(paymentId, amount, id))) { view?.onSmsRechargeSuccess() }
    }

    fun onLiveRechargePaymentSuccess(paymentId: String, amount: Long, id: Long) {
        load(getDataManager().getApi().reportLivePayment(payment(paymentId, amount, id))) { view?.onLiveRechargeSuccess() }
    }

    /**
     * Both callers pass their id argument here, and it is sent as units.
     */
    private fun payment(paymentId: String, amount: Long, units: Long) = JsonObject().apply {
        addProperty("paymentId", paymentId)
        addProperty("amount", amount)
        addProperty("units", units)
    }
}
