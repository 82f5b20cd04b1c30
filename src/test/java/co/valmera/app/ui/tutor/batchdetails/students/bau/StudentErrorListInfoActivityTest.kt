/*
 * Exercises StudentErrorListInfoActivity, which lists contacts that could not be added to a batch,
 * with a header, a count and a footer call to action. launch() builds the intent from a header
 * whose text2 is the linked word inside text1, a footer whose cta1 type picks the click behaviour,
 * the batch code VALM-B1 and an optional contact list. Tests then read the bound views, invoke the
 * header's clickable span and press the CTA. They check the started intent, the finishing state,
 * the result, and the server's batch membership through batchStudentNames().
 */
package co.valmera.app.ui.tutor.batchdetails.students.bau

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Looper
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.student.ContactErrorModel
import co.valmera.app.data.model.student.Footer
import co.valmera.app.data.model.student.Header
import co.valmera.app.testing.TestApi
import co.valmera.app.testing.waitFor
import co.valmera.app.ui.tutor.batchdetails.students.bau.StudentErrorListInfoActivity.Companion.EXTRA_PARAM_BATCH_CODE
import co.valmera.app.ui.tutor.batchdetails.students.bau.StudentErrorListInfoActivity.Companion.EXTRA_PARAM_ERROR_LIST
import co.valmera.app.ui.tutor.batchdetails.students.bau.StudentErrorListInfoActivity.Companion.EXTRA_PARAM_FOOTER
import co.valmera.app.ui.tutor.batchdetails.students.bau.StudentErrorListInfoActivity.Companion.EXTRA_PARAM_HEADER
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StudentErrorListInfoActivityTest {

    @get:Rule
    val api = TestApi()

    /**
     * Expected target of both the header link and the HELPANDSUPPORT call to action.
     */
    private val help = "https://help.valmera.co/support"

    private fun contact(name: String, mobile: String, error: String) =
        ContactErrorModel().apply { this.name = name; this.mobile = mobile; this.error = error }

    /**
     * A getter, so each use builds new ContactErrorModel objects. The refused-update test takes
     * only the first of them.
     */
    private val twoContacts get() = arrayListOf(contact("Nisha Rao", "9123456780", "Already in another batch"),
        contact("Dev Mehta", "9876543210", "Number not verified"))

    /**
     * The CTA type decides what a click does. UPDATE adds the contacts, HELPANDSUPPORT opens help,
     * and any other type closes the screen.
     */
    private fun footer(type: String) = Footer().apply {
        description = "Add them again once fixed"
        cta1 = Footer.Cta().apply { text = "Update"; color = "#FF8B00"; this.type = type }
    }

    private fun launch(list: ArrayList<ContactErrorModel>? = twoContacts, footer: Footer? = footer("UPDATE")): StudentErrorListInfoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), StudentErrorListInfoActivity::class.java)
            .putExtra(EXTRA_PARAM_HEADER, Header().apply { text1 = "Some were not added, ask support for help"; text2 = "support" })
            .putExtra(EXTRA_PARAM_FOOTER, footer).putExtra(EXTRA_PARAM_BATCH_CODE, "VALM-B1")
        // For null the list extra is left out entirely, which is the case that hides the header,
        // footer and list.
        if (list != null) intent.putParcelableArrayListExtra(EXTRA_PARAM_ERROR_LIST, list)
        return Robolectric.buildActivity(StudentErrorListInfoActivity::class.java, intent).setup().get()
    }

    /**
     * Maps the batch's studentIds to student names in stored order, so tests see which contacts
     * were appended.
     */
    private fun batchStudentNames() = api.server.require("batches", "batchCode", "VALM-B1")["studentIds"].asJsonArray
        .map { api.server.require("students", "id", it.asInt)["name"].asString }

    @Test
    fun showsEveryContactTheCountTheHeaderLinkAndTheFooter() {
        val activity = launch()
        // Idles so the RecyclerView has bound its rows. Otherwise findViewHolderForAdapterPosition
        // could return null.
        shadowOf(Looper.getMainLooper()).idle()
        val rows = (0..1).map { activity.binding.rvErrorList.findViewHolderForAdapterPosition(it)!!.itemView }
        val text = { row: View, id: Int -> row.findViewById<TextView>(id).text.toString() }
        assertEquals(listOf("Nisha Rao", "9123456780", "Already in another batch"),
            listOf(R.id.tv_name, R.id.tv_mobile, R.id.tv_error).map { text(rows[0], it) })
        assertEquals("Number not verified", text(rows[1], R.id.tv_error))
        assertEquals("Contacts not added: 2", activity.binding.tvErrorCount.text.toString())

        val header = activity.binding.tvHeader.text as Spanned
        assertEquals("Some were not added, ask support for help", header.toString())
        // single() also proves that the header holds exactly one clickable span, and that it
        // covers only the word "support".
        val link = header.getSpans(0, header.length, ClickableSpan::class.java).single()
        assertEquals("support", header.substring(header.getSpanStart(link), header.getSpanEnd(link)))
        // Applying the span's draw state to a blank paint exposes its styling: underline and the
        // bold default typeface.
        val paint = TextPaint().also { link.updateDrawState(it) }
        assertTrue(paint.isUnderlineText)
        assertEquals(Typeface.DEFAULT_BOLD, paint.typeface)
        link.onClick(activity.binding.tvHeader)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(help, opened.dataString)

        assertEquals(View.VISIBLE, activity.binding.footerContainer.visibility)
        assertEquals("Add them again once fixed", activity.binding.tvFooterDescription.text.toString())
        assertEquals("Update", activity.binding.btnCta.text.toString())
        // The CTA text colour comes from the footer's hex colour string.
        assertEquals(Color.parseColor("#FF8B00"), activity.binding.btnCta.currentTextColor)
    }

    @Test
    fun updateAddsTheContactsToTheBatchAndFinishesWithOk() {
        val activity = launch()
        // Update shows a loading dialog while the contacts are sent. It then hides the dialog and
        // finishes with RESULT_OK, using the launch intent itself as the result data.
        activity.binding.btnCta.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitFor { activity.isFinishing }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertSame(activity.intent, shadowOf(activity).resultIntent)
        // The two contacts are appended after the batch's one existing student.
        assertEquals(listOf("Asha Student", "Nisha Rao", "Dev Mehta"), batchStudentNames())
    }

    @Test
    fun aRefusedUpdateHidesLoadingStaysAndAddsNobody() {
        // The second contact's five-digit number leads to a refused update. No one is added, not
        // even the valid first contact.
        val activity = launch(arrayListOf(twoContacts[0], contact("Dev Mehta", "12345", "Invalid number")))
        activity.binding.btnCta.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        assertFalse(activity.isFinishing)
        assertEquals(listOf("Asha Student"), batchStudentNames())
    }

    @Test
    fun helpCtaOpensTheHelpLinkAndOtherCtasClose() {
        val activity = launch(footer = footer("HELPANDSUPPORT"))
        activity.binding.btnCta.performClick()
        assertEquals(help, shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(activity.isFinishing)

        // With helpAndSupport cleared in the stored organisation details, the help CTA starts
        // nothing and the screen stays open.
        val dataManager = (RuntimeEnvironment.getApplication() as ValmeraApplication).dataManager
        dataManager.setOrgDetails(dataManager.getOrgDetails().apply { helpAndSupport = null })
        val noHelp = launch(footer = footer("HELPANDSUPPORT"))
        noHelp.binding.btnCta.performClick()
        assertNull(shadowOf(noHelp).nextStartedActivity)
        assertFalse(noHelp.isFinishing)

        // An unrecognised type simply finishes the screen.
        val closing = launch(footer = footer("OTHER"))
        closing.binding.btnCta.performClick()
        assertTrue(closing.isFinishing)
    }

    @Test
    fun withoutTheErrorListNoHeaderFooterOrListShows() {
        // Without the list extra, the header, footer, CTA and description are GONE and the list
        // never gets an adapter.
        val activity = launch(list = null)
        with(activity.binding) {
            listOf(tvHeader, footerContainer, btnCta, tvFooterDescription).forEach { assertEquals(View.GONE, it.visibility) }
            assertNull(rvErrorList.adapter)
        }
    }
}
