package co.valmera.app.ui.tutor.couponManagement.createCoupon

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import co.valmera.app.R
import co.valmera.app.testing.TestApi
import co.valmera.app.testing.waitFor
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType
import com.google.android.material.bottomsheet.BottomSheetDialog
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreateCouponTest {

    @get:Rule
    val api = TestApi()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, value: String) = findViewById<TextView>(id).setText(value)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.checked(id: Int) = findViewById<CompoundButton>(id).isChecked

    private fun launch(intent: Intent) = Robolectric.buildActivity(CreateCoupon::class.java, intent).setup().get()

    /** Step one (a flat 300 off, lifetime) and its Next: the intent it starts. */
    private fun stepOne(): Intent {
        val one = Robolectric.buildActivity(CouponCreateDiscountType::class.java).setup().get()
        one.type(R.id.discountAmount, "300")
        one.click(R.id.checkbox1)
        one.click(R.id.button)
        return shadowOf(one).nextStartedActivity
    }

    private fun edit(code: String) = launch(Intent(RuntimeEnvironment.getApplication(), CreateCoupon::class.java)
        .putExtra("PARAM_COUPON_BUNDLE", "{}").putExtra("PARAM_EDIT_COUPON", true)
        .putExtra("PARAM_COUPON_CODE", api.server.find("coupons", "code", code).toString()))

    private fun CreateCoupon.fill(name: String, code: String) {
        type(R.id.couponName, name)
        type(R.id.couponCode, code)
        waitFor { shown(R.id.greenTick) }
    }

    @Test
    fun stepOneNextOpensThisScreen() {
        val intent = stepOne()
        assertEquals(CreateCoupon::class.java.name, intent.component!!.className)
        val a = launch(intent)
        assertEquals("Create Coupon Code", a.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(a.findViewById<View>(R.id.couponCode).isEnabled)
    }

    @Test
    fun codeCheckAsksTheApi() {
        val a = launch(stepOne())
        a.type(R.id.couponName, "Summer sale")
        a.type(R.id.couponCode, "flat500") // stored as FLAT500
        waitFor { a.text(R.id.couponCodeError) == "This coupon code is not available" }
        assertTrue(a.shown(R.id.couponCodeError))
        assertFalse(a.shown(R.id.greenTick))
        assertFalse(a.findViewById<View>(R.id.button).isEnabled)
        a.type(R.id.couponName, "Summer sales") // the taken code still cannot go on
        assertFalse(a.findViewById<View>(R.id.button).isEnabled)

        a.fill("Summer sale", "SUMMER1")

        a.type(R.id.couponCode, "ABC")
        assertEquals("Coupon code should be at least 5 characters", a.text(R.id.couponCodeError))
        assertFalse(a.shown(R.id.greenTick))
    }

    @Test
    fun incompleteFormShowsEachError() {
        val a = launch(stepOne())
        a.type(R.id.couponName, "Ab")
        a.type(R.id.couponCode, "abc")
        a.type(R.id.editStudentMaximum, "0")
        a.type(R.id.editCodeMaximum, "0")
        a.click(R.id.button)
        assertEquals("ABC", a.text(R.id.couponCode))
        assertEquals("Offer name should be at least 3 characters", a.text(R.id.couponNameError))
        assertEquals("Coupon code should be at least 5 characters", a.text(R.id.couponCodeError))
        assertEquals("Uses per student can't be 0", a.text(R.id.editStudentMaximumError))
        assertEquals("Number of times the code can be used can't be 0", a.text(R.id.editCodeMaximumError))
        assertEquals("Please enter all compulsory fields", ShadowToast.getTextOfLatestToast())

        for (id in listOf(R.id.couponName, R.id.couponCode, R.id.editStudentMaximum, R.id.editCodeMaximum)) a.type(id, "")
        a.click(R.id.button)
        for (id in listOf(R.id.couponNameError, R.id.couponCodeError, R.id.editStudentMaximumError, R.id.editCodeMaximumError)) {
            assertEquals("This field is required", a.text(id))
        }
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun limitsFollowTheUnlimitedBoxes() {
        val a = launch(stepOne())
        a.click(R.id.tv_chk_coupon_unlimited)
        assertEquals("Unlimited", a.text(R.id.editCodeMaximum))
        assertEquals("Usage set to unlimited", ShadowToast.getTextOfLatestToast())
        assertFalse(a.findViewById<View>(R.id.editCodeMaximum).isFocusable)
        assertTrue(a.shown(R.id.rl_usage_per_student_checkbox))
        a.click(R.id.tv_chk_per_student)
        assertEquals("Unlimited", a.text(R.id.editStudentMaximum))
        a.click(R.id.chk_coupon_unlimited)
        assertEquals("1000", a.text(R.id.editCodeMaximum))
        assertEquals("1", a.text(R.id.editStudentMaximum))
        assertFalse(a.checked(R.id.chk_per_student))
        assertFalse(a.shown(R.id.rl_usage_per_student_checkbox))

        a.fill("Summer sale", "SUMMER1")
        a.type(R.id.editCodeMaximum, "5")
        a.type(R.id.editStudentMaximum, "10")
        a.click(R.id.button)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Number of times the code can be used can't be less than the uses per student",
            a.window.decorView.findViewById<TextView>(R.id.snackbar_text).text.toString())
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun completeFormOpensCourseDetailsForEachType() {
        val a = launch(stepOne())
        a.fill("Summer sale", "summer1")
        a.click(R.id.chk_coupon_unlimited)
        a.click(R.id.chk_per_student)
        val types = listOf(
            Triple(R.id.publicCoupon, R.id.assignAll, "PUBLIC_STUDENT_ALL_COURSES"),
            Triple(R.id.privateCoupon, R.id.assignAll, "PRIVATE_STUDENT_ALL_COURSES"),
            Triple(R.id.publicCoupon, R.id.assignSpecific, "PUBLIC_STUDENT_SPECIFIC_COURSES"),
            Triple(R.id.privateCoupon, R.id.assignSpecific, "PRIVATE_STUDENT_SPECIFIC_COURSES"))
        for ((who, courses, type) in types) {
            a.click(who)
            a.click(courses)
            a.click(R.id.button)
            val next = shadowOf(a).nextStartedActivity
            assertEquals(CouponCourseDetails::class.java.name, next.component!!.className)
            assertEquals(type, next.getStringExtra("PARAM_COUPON_TYPE"))
            val c = JsonParser.parseString(next.getStringExtra("PARAM_COUPON_BUNDLE")).asJsonObject
            assertEquals("Summer sale|SUMMER1|FLAT|300.0|-1|-1|-1|true", listOf("name", "code", "discountType", "amount",
                "endDateTime", "totalLimit", "userLimit", "visible").joinToString("|") { c[it].asString })
            assertEquals(type.startsWith("PUBLIC"), c["applicableToAllStudents"].asBoolean)
            assertEquals(type.startsWith("PUBLIC"), c["couponType"].asString == "PUBLIC")
            assertEquals(type.endsWith("ALL_COURSES"), c["applicableToAllCourses"].asBoolean)
        }
        a.click(R.id.chk_coupon_unlimited)
        a.click(R.id.toggle)
        a.click(R.id.button)
        val next = shadowOf(a).nextStartedActivity
        val c = JsonParser.parseString(next.getStringExtra("PARAM_COUPON_BUNDLE")).asJsonObject
        assertEquals("1000|1|false", listOf("totalLimit", "userLimit", "visible").joinToString("|") { c[it].asString })
    }

    @Test
    fun editFillsTheStoredCoupon() {
        val a = edit("FLAT500")
        assertEquals("Edit Coupon Code", a.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("Flat five hundred", a.text(R.id.couponName))
        assertEquals("FLAT500", a.text(R.id.couponCode))
        assertTrue(a.shown(R.id.greenTick))
        for (id in listOf(R.id.couponCode, R.id.publicCoupon, R.id.privateCoupon)) assertFalse(a.findViewById<View>(id).isEnabled)
        assertTrue(a.checked(R.id.privateCoupon) && a.checked(R.id.assignSpecific) && !a.checked(R.id.toggle))
        assertEquals("100", a.text(R.id.editCodeMaximum))
        assertEquals("2", a.text(R.id.editStudentMaximum))
        assertEquals(R.drawable.bg_button_click_color_primary, shadowOf(a.findViewById<View>(R.id.button).background).createdFromResId)

        val unlimited = edit("WELCOME10")
        assertTrue(unlimited.checked(R.id.chk_coupon_unlimited) && unlimited.checked(R.id.publicCoupon))
        assertEquals("Unlimited", unlimited.text(R.id.editCodeMaximum))
        assertTrue(unlimited.shown(R.id.rl_usage_per_student_checkbox))
        assertEquals("1", unlimited.text(R.id.editStudentMaximum))
    }

    @Test
    fun infoIconsOpenTheBottomSheet() {
        val a = launch(stepOne())
        a.click(R.id.ivCouponType)
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        assertEquals("Coupon code", sheet.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        assertEquals("A public coupon is available to all students.", sheet.findViewById<TextView>(R.id.tvHeading)!!.text.toString())
        sheet.findViewById<View>(R.id.tvDone)!!.performClick()
        assertFalse(sheet.isShowing)

        a.click(R.id.ivCourseSelectionInfo)
        assertTrue(sheet.isShowing)
        assertEquals("Course selection", sheet.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        assertEquals("That includes any course created in the future.", sheet.findViewById<TextView>(R.id.tvSubHeading)!!.text.toString())
    }
}
