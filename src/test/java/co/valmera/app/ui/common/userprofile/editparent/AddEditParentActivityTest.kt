/*
 * Tests the add and edit parent screen against the API replacement, signed in as a tutor. launch
 * builds the activity from intent extras, and fill sets the three fields. save clicks Save and
 * returns the toast that click raised. parentsOf reads the server's parents of a student to check
 * what was stored. The cases cover adding, the order of validation messages, a server refusal,
 * editing with locked fields, filling from contacts and cancel.
 */
package co.valmera.app.ui.common.userprofile.editparent

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.testing.TestApi
import co.valmera.app.testing.waitFor
import co.valmera.app.ui.tutor.studentDetails.addparent.AddParentFromContactsActivity
import co.valmera.app.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
class AddEditParentActivityTest {

    @get:Rule
    val api = TestApi()

    private fun launch(extras: Intent.() -> Unit): AddEditParentActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AddEditParentActivity::class.java).apply(extras)
        return Robolectric.buildActivity(AddEditParentActivity::class.java, intent).setup().get()
    }

    private fun AddEditParentActivity.fill(name: String, number: String, email: String) {
        findViewById<EditText>(R.id.etName).setText(name)
        findViewById<EditText>(R.id.etNumber).setText(number)
        findViewById<EditText>(R.id.etEmail).setText(email)
    }

    private fun AddEditParentActivity.save(): String? {
        // Resetting first means a null result says this click raised no toast, rather than showing
        // an older one.
        ShadowToast.reset()
        findViewById<View>(R.id.btnSave).performClick()
        return ShadowToast.getTextOfLatestToast()
    }

    private fun parentsOf(studentId: Int) = api.server.list("parents").map { it.asJsonObject }
        .filter { it["studentId"].asInt == studentId }

    @Test
    fun addsAParentToTheStudent() {
        val activity = launch { putExtra("EXTRA_STUDENT_ID", 102) }
        assertEquals("Add Parent", activity.findViewById<Toolbar>(R.id.toolbar).title)
        // Adding for a student shows the contacts entry and the banner, while editing hides the
        // contacts entry.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llAddFromContacts).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvBanner).visibility)

        activity.fill("Nisha Rao", "9123456780", "")
        activity.save()
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val added = parentsOf(102).single()
        assertEquals("Nisha Rao", added["name"].asString)
        // The ten typed digits are stored with 91 in front: 9123456780 becomes 919123456780.
        assertEquals("919123456780", added["mobile"].asString)
    }

    @Test
    fun saveChecksInOrderAndToastsTheFirstFailure() {
        val activity = launch { putExtra("EXTRA_STUDENT_ID", 102) }
        activity.fill("", "", "")
        // The checks run in a fixed order and stop at the first failure: empty name, empty mobile,
        // then name length, then mobile format.
        assertEquals("Name can't be empty", activity.save())
        activity.fill("Al", "", "")
        assertEquals("Mobile number can't be empty", activity.save())
        activity.fill("Al", "9123456780", "")
        // Al has two characters, one under the minimum of three.
        assertEquals("Name should be at least 3 characters", activity.save())
        activity.fill("Alan", "5123456780", "")
        // A ten-digit number beginning with 5 is refused as invalid.
        assertEquals("Please enter a valid mobile number", activity.save())
        assertFalse(activity.isFinishing)
        // No failed save reaches the server.
        assertTrue(parentsOf(102).isEmpty())

        // an organisation that asks for both: the email is mandatory and checked too
        val dataManager = (RuntimeEnvironment.getApplication() as ValmeraApplication).dataManager
        // BOTH is stored on the organisation before launch, so the new activity reads it when it
        // starts.
        dataManager.setOrgDetails(dataManager.getOrgDetails().apply { saveUserInfoType = Constants.UserInfoType.BOTH.value })
        val both = launch { putExtra("EXTRA_STUDENT_ID", 102) }
        assertEquals(View.VISIBLE, both.findViewById<View>(R.id.mandatory_email).visibility)
        both.fill("Alan", "9123456780", "")
        assertEquals("Email ID can't be empty", both.save())
        both.fill("Alan", "9123456780", "alan@")
        // alan@ has nothing after the at sign and fails the format check.
        assertEquals("Please enter a valid email ID", both.save())
    }

    @Test
    fun aRefusedParentShowsTheServersMessageAndStays() {
        val activity = launch { putExtra("EXTRA_STUDENT_ID", 102) }
        activity.fill("Copy Cat", "9876500001", "")
        activity.save()
        val message = { activity.window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text?.toString() }
        waitFor { message() != null }
        // The server's refusal text appears in a snackbar, not a toast, and nothing is stored.
        assertEquals("This mobile number is already used by another parent", message())
        assertFalse(activity.isFinishing)
        assertTrue(parentsOf(102).isEmpty())
    }

    @Test
    fun editsAParentWithLockedNumberAndEmail() {
        val activity = launch {
            putExtra("EXTRA_PARENT_ID", 301)
            putExtra("EXTRA_USER_NAME", "Meera Parent")
            // The number arrives with country code, space and dash, and the field shows it as
            // 9876500001.
            putExtra("EXTRA_USER_NUMBER", "+91 98765-00001")
            putExtra("EXTRA_USER_EMAIL", "meera@example.com")
            // Signed up set to YES locks both number and email.
            putExtra("SIGNED_UP_KEY", Constants.ConfigFlag.YES.value)
        }
        assertEquals("Edit Parent", activity.findViewById<Toolbar>(R.id.toolbar).title)
        val number = activity.findViewById<EditText>(R.id.etNumber)
        assertEquals("9876500001", number.text.toString())
        assertFalse(number.isEnabled)
        assertFalse(activity.findViewById<EditText>(R.id.etEmail).isEnabled)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llAddFromContacts).visibility)

        activity.findViewById<EditText>(R.id.etName).setText("Meera Rao")
        activity.save()
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val parent = api.server.require("parents", "id", 301)
        assertEquals("Meera Rao", parent["name"].asString)
        // The locked number is saved unchanged, again with 91 in front.
        assertEquals("919876500001", parent["mobile"].asString)
    }

    @Test
    fun contactsAnswerFillsNameAndNumber() {
        val activity = launch { putExtra("EXTRA_STUDENT_ID", 102) }
        activity.findViewById<View>(R.id.llAddFromContacts).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AddParentFromContactsActivity::class.java.name, started.intent.component!!.className)
        // The contacts screen is started with request code 101, and receiveResult hands the answer
        // back under it.
        assertEquals(101, started.requestCode)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("name", "Dev Mehta").putExtra("number", "+91 98765-43210"))
        assertEquals("Dev Mehta", activity.findViewById<EditText>(R.id.etName).text.toString())
        // The contact's formatted number is reduced to ten digits, as in the edit case.
        assertEquals("9876543210", activity.findViewById<EditText>(R.id.etNumber).text.toString())
    }

    @Test
    fun cancelClosesWithoutOk() {
        val cancelled = launch { putExtra("EXTRA_STUDENT_ID", 102) }
        cancelled.findViewById<View>(R.id.btnCancel).performClick()
        assertTrue(cancelled.isFinishing)
        // Cancel finishes the activity without setting RESULT_OK.
        assertNotEquals(Activity.RESULT_OK, shadowOf(cancelled).resultCode)
    }
}
