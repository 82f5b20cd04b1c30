/*
 * Runs a recharge screen that works in one of two modes, SMS credits or live-stream time, chosen
 * by the "live" intent extra. The presenter fetches the plan data and hands it back through
 * showSmsDetails or showLiveStreamDetails, which store it and fill the screen. Quick-add buttons
 * and the clear button change the unit count kept as text in tv_sms_units, and each change
 * recomputes the cost summary. Pay turns the units into an amount and opens
 * CommonOnlinePayActivity. That activity's result is passed back to the presenter, which calls
 * onSmsRechargeSuccess or onLiveRechargeSuccess to close the screen.
 */
package co.valmera.app.ui.tutor.smsrecharge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import co.valmera.app.R
import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.utils.CommonUtils
import co.valmera.app.utils.CurrencyUtils
import co.valmera.app.utils.DeeplinkHelper
import java.util.Locale
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_sms_recharge.*

class SmsRechargeActivity : BaseActivity(), SmsRechargeView {

    // Filled by activityComponent.inject in attachPresenters, so nothing may touch it before
    // onCreate has called that.
    @Inject
    lateinit var presenter: Presenter<SmsRechargeView>

    // Stays null until the presenter calls showSmsDetails. SMS-mode handlers force-unwrap it, so
    // they need that data to have arrived.
    private var smsDetails: SmsDetailsModel.SmsDetailsData? = null

    // Stays null until showLiveStreamDetails runs. Live-mode handlers force-unwrap its data,
    // minimum, cost and tax.
    private var liveStreamData: LiveStreamResponseModel? = null

    // Read once from the intent in onCreate. Every handler branches on it, and it picks which
    // presenter callback gets the payment result.
    private var live: Boolean = false

    // setSupportActionBar must run before supportActionBar is read, or the force-unwrap on the
    // next lines has no action bar to use.
    fun setupToolbar(isLive: Boolean) {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        if (isLive) {
            actionBar.title = getString(R.string.recharge_live)
        } else
            actionBar.title = getString(R.string.sms_recharge_header)
    }

    // Injection must come first so the presenter exists before onAttach registers this activity as
    // its view.
    fun attachPresenters() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    // Detaches the view before the activity is torn down, so late presenter callbacks do not reach
    // a destroyed screen.
    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    // Also sets the toolbar title from live, so onCreate must read the extra before calling this.
    fun setupClickListeners() {
        setupToolbar(live)
        with(tv_min_sms) { setOnClickListener { onMinSmsClick(it) } }
        with(tv_min_sms_2x) { setOnClickListener { onMinSms2xClick(it) } }
        with(tv_min_sms_5x) { setOnClickListener { onMinSms5xClick(it) } }
        with(tv_clear) { setOnClickListener { onClearClick(it) } }
        with(btn_pay) { setOnClickListener { onPayClick(it) } }
    }

    // Quick-add buttons add to the current count rather than replacing it: two taps with a minimum
    // of 10 on an empty field give 20.
    private fun onMinSmsClick(view: View) {
        if (live) {
            tv_sms_units.text = (getSmsUnits() + liveStreamData?.data?.minimumLive!!).toString()

             updateLiveSummary()
        } else {
            tv_sms_units.text = (getSmsUnits() + smsDetails!!.minimumSMS).toString()
            updateSmsSummary()
        }
    }

    private fun onMinSms2xClick(view: View) {
        if (live) {
            tv_sms_units.text = (getSmsUnits() + 2 * liveStreamData?.data?.minimumLive!!).toString()

            updateLiveSummary()
        } else {
            tv_sms_units.text = (getSmsUnits() + 2 * smsDetails!!.minimumSMS).toString()
            updateSmsSummary()
        }

    }

    private fun onMinSms5xClick(view: View) {
        if (live) {
            tv_sms_units.text = (getSmsUnits() + 4 * liveStreamData?.data?.minimumLive!!).toString()

            updateLiveSummary()
        } else {
            tv_sms_units.text = (getSmsUnits() + 5 * smsDetails!!.minimumSMS).toString()
            updateSmsSummary()
        }
    }

    // Clearing leaves the field empty, which getSmsUnits reads as 0. The summary is then redrawn
    // at zero and the clear label is greyed.
    private fun onClearClick(view: View) {
        tv_sms_units.text = null

        if (live) {
            updateLiveSummary()
        } else
            updateSmsSummary()
    }


    // A count of zero is refused with a message before any cost is computed.
    private fun onPayClick(view: View) {
        if (getSmsUnits() == 0L) {
            showMessage(R.string.select_non_zero_value)
        } else {
            if (live) {//live


                // The live minimum is the negative credits (0 when absent) plus minimumLive. With
                // 3 negative credits and a minimum of 5, any count under 8 is rejected below.
                Log.d("mincredits", ((liveStreamData?.data?.negativeCredits?.toLong()?:0L)+liveStreamData?.data?.minimumLive!!).toString())


                if(getSmsUnits()< ((liveStreamData?.data?.negativeCredits?.toLong()?:0L)+liveStreamData?.data?.minimumLive!!)) {
                    showError(getString(R.string.minimun_recharge_should_be_of,((liveStreamData?.data?.negativeCredits?.toLong()?:0L)+liveStreamData?.data?.minimumLive!!)))
                    return
                }



                // The live total is cost and tax, each rounded to two decimals, then sent in
                // hundredths, rounded to the nearest. For example, 10 units at 50 with 18% tax gives
                // 500.00 + 90.00 = 590.00, sent as 59000.
                val liveCost =roundToTwoDecimals(getSmsUnits().toFloat()*(liveStreamData?.data?.perLiveCost!!))
                val taxAmount = roundToTwoDecimals(liveCost.times(liveStreamData?.data?.tax!!).div( 100))
                val totalPayable = liveCost + taxAmount
                startPayment(Math.round(totalPayable * 100.0),
                        getSmsUnits(),"Live Recharge")

            } else {//sms

                // In SMS mode only the tax is rounded to two decimals before it is added to the
                // price, and toLong then drops any fraction from the sum.
                val priceForSelectedUnits = getSmsUnits() * smsDetails!!.perSmsCost
                val taxForPrice = priceForSelectedUnits.times(smsDetails?.tax!!).div(100)
                startPayment((priceForSelectedUnits + roundToTwoDecimals(taxForPrice)).toLong(),
                        getSmsUnits(),"SMS Recharge")
            }
        }
    }

    // Uses the same cost and tax rounding as the live branch of onPayClick, so the amounts shown
    // match what is charged. For example, 4 units at 25 with 10% tax show 100.00, 10.00 and
    // 110.00.
    fun updateLiveSummary() {

        tv_total_sms.text = getSmsUnits().toString()
        val liveCost =roundToTwoDecimals(getSmsUnits().toFloat()*(liveStreamData?.data?.perLiveCost!!))
        val taxAmount = roundToTwoDecimals(liveCost.times(liveStreamData?.data?.tax!!).div( 100))
        val totalPayable = liveCost + taxAmount

        tv_subtotal_sms.text = CurrencyUtils.CurrencyBuilder.getDefaultCurrencyFormat().currencyValueCurrencyStyle(liveCost.toString())
        tv_gst_sms.text = CurrencyUtils.CurrencyBuilder.getDefaultCurrencyFormat().currencyValueCurrencyStyle(taxAmount.toString())
        tv_price.text = CurrencyUtils.CurrencyBuilder.getDefaultCurrencyFormat().currencyValueCurrencyStyle(totalPayable.toString())

        val totalAmount = roundToTwoDecimals(totalPayable)

        btn_pay.text =getString(R.string.recharge_for, CurrencyUtils.CurrencyBuilder.getDefaultCurrencyFormat().currencyValueCurrencyStyle(totalAmount.toString(),2))

        // The clear label is greyed when there is nothing to clear and uses the primary colour
        // otherwise.
        if (getSmsUnits() == 0L) {
            with(tv_clear) { setTextColor(ContextCompat.getColor(this@SmsRechargeActivity, R.color.colorSecondaryText)) }
        } else with(tv_clear) { setTextColor(ContextCompat.getColor(this@SmsRechargeActivity, R.color.colorPrimary)) }
    }
    // The subtotal is units times per-SMS cost divided by 100, formatted with zero decimals. For
    // example, 200 units at 50 show 100; with 18% tax that adds 18.00, for a total of 118.
    fun updateSmsSummary() {
        tv_total_sms.text = getSmsUnits().toString()
        val priceForSelectedUnits = getSmsUnits() * smsDetails!!.perSmsCost / 100
        val taxForPrice =
                roundToTwoDecimals(priceForSelectedUnits * smsDetails?.tax!! / 100)
        tv_subtotal_sms.text = CurrencyUtils.CurrencyBuilder.getDefaultCurrencyFormat().currencyValueCurrencyStyle(priceForSelectedUnits.toString(),0)
        tv_gst_sms.text = CurrencyUtils.CurrencyBuilder.getDefaultCurrencyFormat().currencyValueCurrencyStyle(taxForPrice.toString())

        val totalAmount = priceForSelectedUnits + taxForPrice

        tv_price.text = CurrencyUtils.CurrencyBuilder.getDefaultCurrencyFormat().currencyValueCurrencyStyle(totalAmount.toString())

        btn_pay.text =getString(R.string.recharge_for, CurrencyUtils.CurrencyBuilder.getDefaultCurrencyFormat().currencyValueCurrencyStyle(totalAmount.toString(),2))

        if (getSmsUnits() == 0L) {
            with(tv_clear) { setTextColor(ContextCompat.getColor(this@SmsRechargeActivity, R.color.colorSecondaryText)) }
        } else with(tv_clear) { setTextColor(ContextCompat.getColor(this@SmsRechargeActivity, R.color.colorPrimary)) }
    }

    // Resets every total and the input, then calls updateSmsSummary so the button and clear label
    // match a zero count.
    override fun showSmsDetails(smsData: SmsDetailsModel.SmsDetailsData?) {
        this.smsDetails = smsData
        this.tv_sms_left_text.text = getString(R.string.sms_left)
        tv_sms_left.text = smsData!!.smsLeft.toString()
        tv_min_sms.text = String.format("+ %d", smsData.minimumSMS)
        tv_min_sms_2x.text = String.format("+ %d", 2 * smsData.minimumSMS)
        tv_min_sms_5x.text = String.format("+ %d", 5 * smsData.minimumSMS)
        tv_note.text = smsData.text
        tv_total_sms.text = "0"
        tv_price.text = "0"
        tv_subtotal_sms.text = "0"
        tv_gst_sms.text = "0"
        tv_sms_units.text = null
        btn_pay.text = getString(R.string.recharge)
        totalText.text = getString(R.string.total_sms)

        // The GST row is shown with its percentage only when tax is positive and is hidden
        // otherwise.
        if (smsData.tax!! > 0) {
            llGst.visibility = View.VISIBLE
            gstText.text = getString(R.string.gst_percent, smsData.tax)
        } else llGst.visibility = View.GONE

        updateSmsSummary()
    }

    // Mirrors showSmsDetails for live mode, showing the remaining duration instead of SMS left.
    override fun showLiveStreamDetails(liveStreamData: LiveStreamResponseModel) {


        this.liveStreamData = liveStreamData

        this.tv_sms_left_text.text = getString(R.string.duration_left)
        tv_sms_left.text = liveStreamData.data?.durationLeft


        tv_min_sms.text = String.format("+ %d", liveStreamData.data?.minimumLive)
        tv_min_sms_2x.text = String.format("+ %d", 2 * liveStreamData.data?.minimumLive!!)
        tv_min_sms_5x.text = String.format("+ %d", 4 * liveStreamData.data?.minimumLive!!)
        tv_note.text = liveStreamData.data?.text
        tv_total_sms.text = "0"
        tv_price.text ="0"
        tv_subtotal_sms.text = "0"
        tv_gst_sms.text = "0"
        tv_sms_units.text = null
        btn_pay.text = getString(R.string.recharge)

        totalText.text = getString(R.string.total_duration_in_hrs)

        // The GST row is changed only when tax is present. When tax is null, its visibility stays
        // as the layout left it.
        liveStreamData.data?.tax?.let {
            val tax = liveStreamData.data?.tax!!.toFloat()
            llGst.visibility = CommonUtils.getVisibility(tax > 0)

            if (tax > 0) {
                gstText.text = getString(R.string.gst_percent, tax)

            }
        }


        updateLiveSummary()
    }

    // Treats an empty field as 0 units. Any other text is parsed as a Long.
    fun getSmsUnits(): Long {
        val smsUnits = tv_sms_units.text
        return if (TextUtils.isEmpty(smsUnits)) 0 else smsUnits.toString().toLong()
    }

    // Returns RESULT_OK so the caller knows the recharge went through, then closes the screen.
    override fun onSmsRechargeSuccess() {
        showToast(getString(R.string.sms_recharge_success))
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onLiveRechargeSuccess() {
        showToast(getString(R.string.live_stream_recharge_success))
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }


    // 6009 is the request code startPayment uses. Results with any other code or status are
    // ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 6009 && resultCode == Activity.RESULT_OK) {
            // Without a payment id the result cannot be reported, so an error message is shown and
            // nothing is sent.
            val paymentId = data?.getStringExtra("PARAM_RAZORPAY_ID")
                    ?: run { showMessage(R.string.error_occured); return }
            // Units come from the PARAM_ID extra that startPayment set, falling back to the
            // current count if that extra is missing or not a number. A missing amount extra is
            // sent as 0.
            val id = data.getStringExtra("PARAM_ID")
                    ?.toLongOrNull() ?: getSmsUnits()

            if(live){
                presenter.onLiveRechargePaymentSuccess(
                        paymentId,
                        data.getLongExtra("PARAM_AMOUNT", 0),
                        id

                )
            }else {
                presenter.onSmsPaymentSuccess(
                        paymentId,
                        data.getLongExtra("PARAM_AMOUNT", 0),
                        id
                )
            }

        }
    }

    companion object {}

    // The layout must be set and the presenter attached before the presenter is queried.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_recharge)
        attachPresenters()
        // When help and support is required, the screen always finishes, opening the deeplink
        // first only if one exists.
        if (presenter.isHelpAndSupportRequired()) {
            val helpAndSupportDeeplink = presenter.getOrganizationDetails()?.helpAndSupport?.deeplink
            helpAndSupportDeeplink?.let {
                DeeplinkHelper.DeeplinkHandler.openDeeplink(this, helpAndSupportDeeplink, presenter.getUser().type)
            }
            finish()
        } else {
            live = intent.getBooleanExtra("live", false)
            setupClickListeners()
                // Without permission the user is told so and the screen closes before any recharge
                // data is requested.
                if(presenter.hasPermission()) {
                    if (live)
                        presenter.startLiveRecharge()
                    else {
                        presenter.startSmsRecharge()
                    }
                }
                else {
                    showToast(getString(R.string.no_permission))
                    finish()
                }

        }

    }

    // The toolbar's home arrow acts as the back button.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed(); true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Formats to two decimals in the default locale and swaps a comma for a dot so the text parses
    // again. For example, 2.5 becomes "2.50", or "2,50" in a comma locale, then 2.5.
    fun roundToTwoDecimals(value: Float) = String.format(Locale.getDefault(),"%.2f",value).replace(",",".").toFloat()

    // Sends the amount, the units as a string under PARAM_ID, and a label. The same extras come
    // back in onActivityResult under request code 6009.
    fun startPayment(amount: Long, units: Long, label: String) {
        Log.d("amount",amount.toString())
        startActivityForResult(Intent(this, CommonOnlinePayActivity::class.java).putExtra("PARAM_AMOUNT", amount).putExtra("PARAM_ID", units.toString()).putExtra("PARAM_ID_LABEL", label), 6009)
    }
}
