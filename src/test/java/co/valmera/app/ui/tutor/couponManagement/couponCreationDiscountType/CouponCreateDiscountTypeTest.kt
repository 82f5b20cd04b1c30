/*
 * Drives CouponCreateDiscountType, the coupon discount form, under Robolectric. It covers
 * validation messages, flat and percent modes, date and time picking through DatePickerFragment
 * and TimePickerFragment, lifetime validity, edit mode loaded from the server, and back
 * navigation. Extension helpers read and type into views by id, find picker dialogs by fragment
 * tag after idling the looper, and confirm a date followed by a time. started() waits for the
 * CreateCoupon intent and parses its PARAM_COUPON_BUNDLE JSON, so the success cases assert on that
 * bundle's fields.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import co.valmera.app.R
import co.valmera.app.testing.TestApi
import co.valmera.app.testing.waitFor
import co.valmera.app.ui.common.helper.picker.DatePickerFragment
import co.valmera.app.ui.common.helper.picker.TimePickerFragment
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon
import co.valmera.app.utils.DateUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class CouponCreateDiscountTypeTest {

    @get:Rule
    val api = TestApi()

    /**
     * extras runs on the intent before launch. Edit-mode tests use it to add the edit flag and
     * coupon code.
     */
    private fun launch(extras: Intent.() -> Unit = {}): CouponCreateDiscountType {
        val intent = Intent(RuntimeEnvironment.getApplication(), CouponCreateDiscountType::class.java).apply(extras)
        return Robolectric.buildActivity(CouponCreateDiscountType::class.java, intent).setup().get()
    }

    private fun CouponCreateDiscountType.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun CouponCreateDiscountType.type(id: Int, value: String) = findViewById<TextView>(id).setText(value)
    private fun CouponCreateDiscountType.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Reports the drawable resource that the Next button's background came from. Grey marks
     * missing fields and primary marks a filled form.
     */
    private fun CouponCreateDiscountType.buttonDrawable() = shadowOf(findViewById<View>(R.id.button).background).createdFromResId
    /**
     * Idles first so a just-posted snackbar is attached before its text view is searched for.
     * Returns null when none is shown.
     */
    private fun CouponCreateDiscountType.snackbar(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()
    }

    /**
     * A DialogFragment's dialog exists only after pending transactions run, hence the idle. A
     * missing fragment casts to null rather than throwing.
     */
    private fun CouponCreateDiscountType.dialog(tag: String): DialogInterface? {
        shadowOf(Looper.getMainLooper()).idle()
        return (supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog
    }

    /**
     * Sets and confirms the date dialog, and expects that to open the time dialog, which pickTime
     * then confirms.
     */
    private fun CouponCreateDiscountType.pick(day: Calendar, hour: Int, minute: Int) {
        (dialog(DatePickerFragment.TAG) as DatePickerDialog).apply {
            // Calendar and DatePickerDialog both use zero-based months, so MONTH passes through
            // unchanged.
            updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        pickTime(hour, minute)
    }

    private fun CouponCreateDiscountType.pickTime(hour: Int, minute: Int) {
        (dialog(TimePickerFragment.TAG) as TimePickerDialog).apply {
            updateTime(hour, minute)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Idles so the picked time reaches the form, and any toast or reopened picker from
        // validation appears, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun CouponCreateDiscountType.started(): Pair<Intent, JsonObject> {
        // Peeks until an intent is queued, because starting CreateCoupon can follow asynchronous
        // work. It then consumes that intent.
        waitFor { shadowOf(this).peekNextStartedActivity() != null }
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(CreateCoupon::class.java.name, intent.component!!.className)
        return intent to JsonParser.parseString(intent.getStringExtra("PARAM_COUPON_BUNDLE")).asJsonObject
    }

    /**
     * January 10 of next year is later than any current date, so picked dates are always in the
     * future. It keeps the current time of day, and the pickers set hour and minute.
     */
    private val nextYear = Calendar.getInstance().apply {
        add(Calendar.YEAR, 1)
        set(Calendar.MONTH, Calendar.JANUARY)
        set(Calendar.DAY_OF_MONTH, 10)
    }

    @Test
    fun createsAFlatCouponWithDatesFromThePickers() {
        val a = launch()
        assertEquals("Create Coupon Code", a.findViewById<Toolbar>(R.id.toolbar).title)
        // The start field is prefilled with the current time. The two-minute window allows for run
        // time and for seconds dropped by the format.
        val shownStart = SimpleDateFormat(DateUtils.DATE_FORMAT, Locale.getDefault()).parse(a.text(R.id.startDateTime))!!
        assertTrue(abs(System.currentTimeMillis() - shownStart.time) < 120_000)
        assertEquals(R.drawable.bg_rounded_grey, a.buttonDrawable())

        // Next on an empty form flags the amount and the end date and shows a toast.
        a.click(R.id.button)
        assertEquals("This field is required", a.text(R.id.discountAmountError))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.endDateTimeError).visibility)
        assertEquals("Please enter all compulsory fields", ShadowToast.getTextOfLatestToast())
        // Zero is refused for both the amount and the minimum order, each with its own message.
        a.type(R.id.discountAmount, "0")
        a.type(R.id.minOrderValue, "0")
        a.click(R.id.button)
        assertEquals("Discount should be greater than 0", a.text(R.id.discountAmountError))
        assertEquals("Minimum order should be greater than 0", a.text(R.id.minOrderValueError))

        a.click(R.id.ivStartDateTimePicker)
        a.pick(nextYear, 10, 0)
        a.click(R.id.endDateTime)
        // An end at 09:00, before the 10:00 start, is refused at pick time with a toast.
        a.pick(nextYear, 9, 0)
        assertEquals("End time should be after the start time", ShadowToast.getTextOfLatestToast())
        a.pickTime(11, 30) // the time picker that the refusal reopened
        a.type(R.id.discountAmount, "250")
        a.type(R.id.minOrderValue, "999")
        // Once amount, minimum order and a valid end are filled, the button turns primary.
        assertEquals(R.drawable.bg_button_click_color_primary, a.buttonDrawable())
        // a start moved past the end: Next refuses it
        a.click(R.id.ivStartDateTimePicker)
        // A 12:00 start now lies after the 11:30 end. The picker accepts it, but Next shows a
        // snackbar and starts nothing.
        a.pick(nextYear, 12, 0)
        a.click(R.id.button)
        assertEquals("End date and time should be after the start date and time", a.snackbar())
        assertNull(shadowOf(a).nextStartedActivity)

        a.click(R.id.ivStartDateTimePicker)
        // Restoring the 10:00 start makes the form valid again.
        a.pick(nextYear, 10, 0)
        a.click(R.id.button)
        val (intent, coupon) = a.started()
        // The default is true, so false must come from the extra itself.
        assertFalse(intent.getBooleanExtra("PARAM_EDIT_COUPON", true))
        assertEquals("FLAT", coupon["discountType"].asString)
        assertEquals("DISCOUNT", coupon["creditMode"].asString)
        assertEquals(250f, coupon["amount"].asFloat)
        assertEquals(999f, coupon["minimumCartValueAllowed"].asFloat)
        // Builds the expected epoch minute for nextYear at the given hour. Dividing both sides by
        // 60000 ignores the seconds that the clone carries from creation time.
        fun minute(hour: Int, minute: Int) = (nextYear.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
        }.timeInMillis / 60_000
        assertEquals(minute(10, 0), coupon["startDateTime"].asLong / 60_000)
        assertEquals(minute(11, 30), coupon["endDateTime"].asLong / 60_000)
    }

    @Test
    fun createsAPercentCouponThatTheApiAccepts() {
        val a = launch()
        a.type(R.id.discountAmount, "250")
        a.click(R.id.checkbox1)
        a.click(R.id.ivStartDateTimePicker)
        a.pick(nextYear, 10, 0)
        // Switching to percent resets the amount, the end date and the lifetime box, and sets the
        // minimum order to 1.
        a.click(R.id.percentageDisc)
        assertEquals("Discount percent", a.text(R.id.typeOfDiscount))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.percent_layout).visibility)
        assertEquals("", a.text(R.id.discountAmount))
        assertEquals("", a.text(R.id.endDateTime))
        assertFalse(a.findViewById<CheckBox>(R.id.checkbox1).isChecked)
        assertEquals("1", a.text(R.id.minOrderValue))

        // Percent mode limits what the field takes: typing 150 leaves 15, and 15 is what the
        // bundle carries.
        a.type(R.id.discountAmount, "150")
        assertEquals("15", a.text(R.id.discountAmount))
        // Ticking lifetime validity supplies the end, so Next succeeds with only the amount
        // filled.
        a.click(R.id.checkbox1)
        a.click(R.id.button)
        val coupon = a.started().second
        assertEquals("PERCENTAGE", coupon["discountType"].asString)
        assertEquals(15f, coupon["amount"].asFloat)
        // An empty maximum discount is sent as -1.
        assertEquals(-1f, coupon["maxAmount"].asFloat)
        assertEquals(1f, coupon["minimumCartValueAllowed"].asFloat)
        // the switch reset the start to now, as the field shows
        assertTrue(abs(System.currentTimeMillis() - coupon["startDateTime"].asLong) < 120_000)
    }

    @Test
    fun lifetimeValidityHasNoEnd() {
        val a = launch()
        // Tapping the checkbox label turns lifetime validity on. The end reads "Unlimited" and its
        // pickers no longer open.
        a.click(R.id.tv_checkbox)
        assertEquals("Unlimited", a.text(R.id.endDateTime))
        assertEquals("Validity set to lifetime", ShadowToast.getTextOfLatestToast())
        a.click(R.id.endDateTime)
        a.click(R.id.ivEndDateTimePicker)
        assertNull(a.dialog(DatePickerFragment.TAG))

        a.type(R.id.discountAmount, "100")
        a.click(R.id.button)
        // Lifetime validity is sent as end -1.
        assertEquals("-1", a.started().second["endDateTime"].asString)
        // A second toggle, this time on the checkbox itself, turns lifetime off and clears the
        // end.
        a.click(R.id.checkbox1)
        assertEquals("", a.text(R.id.endDateTime))
    }

    @Test
    fun editLoadsTheStoredCouponAndAnUnknownCodeToasts() {
        // the seed's start, 1767225600000, is 1 January 2026 at midnight in UTC
        val zone = TimeZone.getDefault()
        // The zone is switched only until the loaded coupon fills the form. That is why the
        // waitFor sits inside the try. finally restores it so later code keeps the usual zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val a = try {
            launch {
                putExtra("PARAM_EDIT_COUPON", true)
                putExtra("PARAM_COUPON_CODE", "WELCOME10")
            }.also { waitFor { it.text(R.id.discountAmount).isNotEmpty() } }
        } finally {
            TimeZone.setDefault(zone)
        }
        assertEquals("Edit Coupon Code", a.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(a.findViewById<RadioButton>(R.id.percentageDisc).isChecked)
        // In edit mode the discount type and amount are locked.
        for (id in listOf(R.id.percentageDisc, R.id.flatDiscount, R.id.discountAmount)) assertFalse(a.findViewById<View>(id).isEnabled)
        assertEquals("10", a.text(R.id.discountAmount))
        assertTrue(a.findViewById<CheckBox>(R.id.checkbox1).isChecked)
        assertEquals("Unlimited", a.text(R.id.endDateTime))
        // A coupon with no stored maximum discount shows an empty field.
        assertEquals("", a.text(R.id.maximumDiscountUpto))
        assertEquals("500", a.text(R.id.minOrderValue))
        assertEquals("01 Jan 2026, 12:00 AM", a.text(R.id.startDateTime))

        a.click(R.id.button)
        val (intent, coupon) = a.started()
        assertTrue(intent.getBooleanExtra("PARAM_EDIT_COUPON", false))
        // In the edit result, PARAM_COUPON_CODE holds the coupon as JSON, not the plain code.
        assertEquals("WELCOME10", JsonParser.parseString(intent.getStringExtra("PARAM_COUPON_CODE")).asJsonObject["code"].asString)
        // The start passes through unchanged in milliseconds, because no picker touched it.
        assertEquals("1767225600000", coupon["startDateTime"].asString)
        assertEquals("-1", coupon["endDateTime"].asString)

        // Clears the earlier toast so the wait below passes only on the new one.
        ShadowToast.reset()
        val unknown = launch {
            putExtra("PARAM_EDIT_COUPON", true)
            putExtra("PARAM_COUPON_CODE", "NOSUCHCODE")
        }
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast())
        // An unknown code leaves the form empty after the error toast.
        assertEquals("", unknown.text(R.id.discountAmount))
    }

    @Test
    fun backOpensTheSignInScreenOnlyAtTheTaskRoot() {
        // Only at the task root does back start the sign-in landing screen. In both cases the form
        // finishes.
        val root = launch()
        shadowOf(root).setIsTaskRoot(true)
        root.onBackPressed()
        assertEquals(LoginLandingActivity::class.java.name, shadowOf(root).nextStartedActivity.component!!.className)
        assertTrue(root.isFinishing)

        val inner = launch()
        shadowOf(inner).setIsTaskRoot(false)
        inner.onBackPressed()
        assertNull(shadowOf(inner).nextStartedActivity)
        assertTrue(inner.isFinishing)
    }

    @Test
    fun eachDatePickerShowsItsOwnTitle() {
        // Both pickers share DatePickerFragment's tag, so the end dialog is dismissed before the
        // start one is looked up.
        val a = launch()
        a.click(R.id.ivEndDateTimePicker)
        val end = a.dialog(DatePickerFragment.TAG) as DatePickerDialog
        assertEquals("End date", shadowOf(end).title)
        end.dismiss()
        a.click(R.id.startDateTime)
        assertEquals("Start date", shadowOf(a.dialog(DatePickerFragment.TAG) as DatePickerDialog).title)
    }
}
