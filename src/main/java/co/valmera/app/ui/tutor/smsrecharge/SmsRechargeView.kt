/*
 * Presenter calls these after its loads: the SMS terms arrive already taken out of data and may be
 * null, while the live-class terms come as the whole response.
 */
package co.valmera.app.ui.tutor.smsrecharge

import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel
import co.valmera.app.ui.base.MvpView

interface SmsRechargeView : MvpView {
    fun showSmsDetails(smsData: SmsDetailsModel.SmsDetailsData?)
    fun showLiveStreamDetails(liveStreamData: LiveStreamResponseModel)
    fun onSmsRechargeSuccess()
    fun onLiveRechargeSuccess()
}
