package co.valmera.app.ui.tutor.smsrecharge

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.testing.TestApi
import co.valmera.app.testing.waitFor
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SmsRechargeActivityTest {

    @get:Rule
    val api = TestApi()

    private val recharge get() = api.server.require("recharges", "orgId", 1)

    private fun launch(live: Boolean = false): SmsRechargeActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SmsRechargeActivity::class.java).putExtra("live", live)
        return Robolectric.buildActivity(SmsRechargeActivity::class.java, intent).setup().get()
    }

    private fun SmsRechargeActivity.loaded() = apply { waitFor { text(R.id.tv_sms_left).isNotEmpty() } }

    private fun SmsRechargeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun SmsRechargeActivity.click(vararg ids: Int) = ids.forEach { findViewById<View>(it).performClick() }

    private fun SmsRechargeActivity.totals() =
        listOf(R.id.tv_sms_units, R.id.tv_total_sms, R.id.tv_subtotal_sms, R.id.tv_gst_sms, R.id.tv_price, R.id.btn_pay).map { text(it) }

    private fun paid(id: String?, amount: Long, units: String) =
        Intent().putExtra("PARAM_RAZORPAY_ID", id).putExtra("PARAM_AMOUNT", amount).putExtra("PARAM_ID", units)

    @Test
    fun smsRechargeAddsTheBoughtSms() {
        val activity = launch().loaded()
        assertEquals("SMS Recharge", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(listOf("SMS left", "500", "+ 1000", "+ 2000", "+ 5000", "Total SMS", "GST (18.0%)"),
            listOf(R.id.tv_sms_left_text, R.id.tv_sms_left, R.id.tv_min_sms, R.id.tv_min_sms_2x, R.id.tv_min_sms_5x,
                R.id.totalText, R.id.gstText).map { activity.text(it) })
        assertTrue(activity.text(R.id.tv_note).startsWith("SMS are sent"))
        assertEquals(listOf("", "0", "₹0", "₹0.00", "₹0.00", "Recharge for ₹0.00"), activity.totals())

        activity.click(R.id.tv_min_sms, R.id.tv_min_sms)
        assertEquals(listOf("2000", "2000", "₹400", "₹72.00", "₹472.00", "Recharge for ₹472.00"), activity.totals())
        activity.click(R.id.btn_pay)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CommonOnlinePayActivity::class.java.name, started.intent.component!!.className)
        assertEquals(6009, started.requestCode)
        assertEquals(47200L, started.intent.getLongExtra("PARAM_AMOUNT", 0))
        assertEquals("2000", started.intent.getStringExtra("PARAM_ID"))
        assertEquals("SMS Recharge", started.intent.getStringExtra("PARAM_ID_LABEL"))

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, paid("pay_1", 47200L, "2000"))
        waitFor { activity.isFinishing }
        assertEquals("SMS recharge successful", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(2500, recharge["sms"].asJsonObject["smsLeft"].asInt)
    }

    @Test
    fun smsUnitsClearPayChecksAndUnpaidAnswers() {
        val activity = launch().loaded()
        val color = { id: Int -> ContextCompat.getColor(activity, id) }
        assertEquals(color(R.color.colorSecondaryText), activity.findViewById<TextView>(R.id.tv_clear).currentTextColor)
        activity.click(R.id.btn_pay)
        assertEquals("Please select a non-zero value", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        activity.click(R.id.tv_min_sms_5x, R.id.tv_min_sms_2x)
        assertEquals("7000", activity.text(R.id.tv_sms_units))
        assertEquals(color(R.color.colorPrimary), activity.findViewById<TextView>(R.id.tv_clear).currentTextColor)
        activity.click(R.id.tv_clear)
        assertEquals(listOf("", "0", "₹0", "₹0.00", "₹0.00", "Recharge for ₹0.00"), activity.totals())

        // the payment stand-in answers unpaid; a paid answer without a payment id is an error
        activity.click(R.id.tv_min_sms, R.id.btn_pay)
        val started = shadowOf(activity).nextStartedActivityForResult
        val pay = Robolectric.buildActivity(CommonOnlinePayActivity::class.java, started.intent).setup().get()
        shadowOf(activity).receiveResult(started.intent, shadowOf(pay).resultCode, shadowOf(pay).resultIntent)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, paid(null, 23600L, "1000"))
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertEquals(500, recharge["sms"].asJsonObject["smsLeft"].asInt)

        recharge["sms"].asJsonObject.addProperty("tax", 0)
        assertEquals(View.GONE, launch().loaded().findViewById<View>(R.id.llGst).visibility)
    }

    @Test
    fun liveRechargePaysOffOwedHoursFirst() {
        val activity = launch(live = true).loaded()
        assertEquals("Live Class Recharge", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(listOf("Hours left", "0", "+ 5", "+ 10", "+ 20", "Total duration (hours)", "GST (18.0%)"),
            listOf(R.id.tv_sms_left_text, R.id.tv_sms_left, R.id.tv_min_sms, R.id.tv_min_sms_2x, R.id.tv_min_sms_5x,
                R.id.totalText, R.id.gstText).map { activity.text(it) })

        // 3 hours owed and a minimum of 5: at least 8
        activity.click(R.id.tv_min_sms, R.id.btn_pay)
        val message = { activity.window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text?.toString() }
        waitFor { message() != null }
        assertEquals("Minimum recharge should be of 8 hours", message())
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        activity.click(R.id.tv_min_sms, R.id.tv_min_sms)
        assertEquals(listOf("15", "15", "₹749.85", "₹134.97", "₹884.82", "Recharge for ₹884.82"), activity.totals())
        activity.click(R.id.btn_pay)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(88482L, started.intent.getLongExtra("PARAM_AMOUNT", 0))
        assertEquals("15", started.intent.getStringExtra("PARAM_ID"))
        assertEquals("Live Recharge", started.intent.getStringExtra("PARAM_ID_LABEL"))

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, paid("pay_2", 88482L, "15"))
        waitFor { activity.isFinishing }
        assertEquals("Live class recharge successful", ShadowToast.getTextOfLatestToast())
        val live = recharge["live"].asJsonObject
        assertEquals(listOf(12, 0), listOf(live["durationLeft"].asInt, live["negativeCredits"].asInt))
    }

    @Test
    fun withoutPermissionOrWithHelpAndSupportTheScreenCloses() {
        // access comes from the stored session: the screen opens while the API refuses it
        val dataManager = (RuntimeEnvironment.getApplication() as ValmeraApplication).dataManager
        dataManager.setUser(dataManager.getUser().apply { accessToken = "expired" })
        val unsigned = launch()
        val message = { unsigned.window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text?.toString() }
        waitFor { message() != null }
        assertEquals("Not signed in", message())

        dataManager.setUser(dataManager.getUser().apply { canRecharge = false })
        val refused = launch()
        assertEquals("You do not have permission to do this", ShadowToast.getTextOfLatestToast())
        assertTrue(refused.isFinishing)

        ShadowToast.reset()
        dataManager.setOrgDetails(dataManager.getOrgDetails().apply { helpAndSupportRequired = true })
        val help = launch()
        assertTrue(help.isFinishing)
        assertNull(ShadowToast.getTextOfLatestToast())
        // the organisation's help-and-support deeplink opens the store web view on its help page
        val opened = shadowOf(help).nextStartedActivity
        assertEquals(StoreCommonWebViewActivity::class.java.name, opened.component!!.className)
        assertEquals("https://help.valmera.co/support", opened.getStringExtra("PARAM_ARG_URL"))
    }
}
