/*
 * Drives StudentTestPerformanceActivity under Robolectric against the TestApi rule's student data.
 * It checks the done, ongoing, offline and empty layouts, the rank rows, re-attempt routing, peer
 * challenges, score-card sharing and the exit taken when no test is passed. Each test builds its
 * model from the server's batchTests record through test(), may alter that local copy, and opens
 * the screen through launch(), which returns only after the loading dialog has closed. Several
 * tests edit server records between launches (attempt marks, challenge points, maxAttempts,
 * isNative), so the screen's next fetch sees the change.
 */
package co.valmera.app.ui.student.testdetails

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.testing.TestApi
import co.valmera.app.testing.waitFor
import co.valmera.app.utils.Constants
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Robolectric lets activities, dialogs, toasts and started intents be inspected on the JVM without
 * a device.
 */
@RunWith(RobolectricTestRunner::class)
class StudentTestPerformanceActivityTest {

    /**
     * Signs in as a student. Tests that need the parent view call TestApi.signIn part way through,
     * and only launches after that call see the parent role.
     */
    @get:Rule
    val api = TestApi(Constants.UserType.STUDENT)

    private val gson = Gson()
    /**
     * A getter rather than a stored value, so each access reads the application that Robolectric
     * currently holds.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ValmeraApplication

    /**
     * Parses the batchTests record with this batchTestId into a new TestBaseModel and then runs
     * change on it. Fields such as isAttempted or testType can therefore be altered on the local
     * copy while the server record stays as it is.
     */
    private fun test(id: Int, change: TestBaseModel.() -> Unit = {}) =
        gson.fromJson(api.server.require("batchTests", "batchTestId", id), TestBaseModel::class.java).apply(change)

    /**
     * Passes the test (which may be null), batch 11 from the server and the ongoing flag as
     * extras. The default ongoing=false leads to the done layout in these tests.
     */
    private fun launch(test: TestBaseModel?, ongoing: Boolean = false): StudentTestPerformanceActivity {
        val intent = Intent(app, StudentTestPerformanceActivity::class.java).putExtra("param_test", test)
            .putExtra("param_batch_details", gson.fromJson(api.server.require("batches", "batchId", 11), BatchBaseModel::class.java))
            .putExtra(StudentTestPerformanceActivity.PARAM_IS_ONGOING, ongoing)
        // setup() runs create, start and resume, so the screen's first fetch begins before this
        // returns.
        val activity = Robolectric.buildActivity(StudentTestPerformanceActivity::class.java, intent).setup().get()
        // The wait passes only once a dialog exists and is hidden. With no dialog yet, null ==
        // false is false, so it keeps waiting instead of passing too early.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == false }
        return activity
    }

    /**
     * Returns the live server JSON for an attempt, so addProperty on it changes what the next
     * launch fetches.
     */
    private fun attempt(id: Int) = api.server.require("testAttempts", "id", id)
    private fun text(view: TextView) = view.text.toString()
    private fun shown(view: View) = view.visibility == View.VISIBLE
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity
    /**
     * Index 2 of compoundDrawables is the right-hand drawable. Comparing constantState lets two
     * separately created drawables of the same resource match.
     */
    private fun arrow(view: TextView) = view.compoundDrawables[2].constantState

    @Test
    fun doneTestShowsBothAttemptsAndOpensTheSolution() = with(launch(test(1))) {
        assertEquals(listOf("Kinematics", "By Ravi Tutor", "Ends at 10 Jan 2027, 06:00 PM"), listOf(tv_test_name, tv_assignee_name, tv_test_time).map(::text))
        assertTrue(shown(ll_done_test) && shown(ll_online_label) && !shown(ll_ongoing_test))
        // Max marks carry a leading space and slash, so they read as "30.00 /50.00" when placed
        // beside the obtained marks.
        assertEquals(listOf("30.00", " /50.00", "B", "3", "45.00", " /50.00", "25 min 30 sec", "24 min 45 sec", "A"),
            listOf(tvObtainedMarks, tvFirstMaxMarks, tvObtainedGrade, tvObtainedRank, tvHighestObtainedMarks, tvHighestMaxMarks,
                tvTimeTaken, tvAvgTimeTaken, tvAvgGrade).map(::text))
        assertEquals(listOf("45.00", " /50.00", "A+", "1", "23 min 30 sec", "Projected rank", "2"),
            listOf(tvLastObtainedMarks, tvLastMaxMarks, tvLastObtainedGrade, tvLastObtainedRank, tvLastTimeTaken, tvLastRankLabel, tvProjectedRank).map(::text))
        assertTrue(shown(tv_label_first_done) && shown(tv_label_last_done) && shown(tvProjectedRank))
        // The arrow is up here. ranksDecideTheRankRowsAndTheProjectedRank reorders the ranks and
        // expects it to flip to down.
        assertEquals(ContextCompat.getDrawable(this, R.drawable.ic_arrow_up)!!.constantState, arrow(tvProjectedRank))
        // Only the first attempt's section card shows, and its list has two section rows.
        assertTrue(shown(cv_sections_done_first_attempt) && !shown(cv_sections_done_last_attempt))
        assertEquals(2, rv_sections_done_first_attempt.adapter!!.itemCount)

        btnViewSolFirst.performClick()
        // The solution URL carries the attempt number as a query parameter.
        assertEquals("https://cms.valmera.co/solutions/501?attempt=1", started(this).getStringExtra("PARAM_CMS_URL"))
    }

    @Test
    fun offlineTestOpensTheBatchLeaderboard() = with(launch(test(2))) {
        assertEquals("Starts at 05 Jan 2027, 10:00 AM", text(tv_test_time))
        assertTrue(shown(ll_offline_label) && !shown(rlStudentTestTime) && !shown(cv_last_attempt_done))
        assertEquals(listOf("72.00", "2", "View leaderboard"), listOf(tvObtainedMarks, tvObtainedRank, btnViewSolFirst).map(::text))
        btnViewSolFirst.performClick()
        val leaderboard = started(this)
        // A missing int extra would read as the default 0, so each non-zero value proves that
        // extra was set.
        assertEquals(listOf(2, 502, 20), listOf("PARAM_BATCH_TEST_ID", "PARAM_TEST_ID", "PARAM_LIMIT").map { leaderboard.getIntExtra(it, 0) })
        assertEquals("TYPE_BATCH_ONLY", leaderboard.getStringExtra("PARAM_TYPE"))
    }

    @Test
    fun ranksDecideTheRankRowsAndTheProjectedRank() {
        // With these marks the first row ranks 1, the last row ranks 3, and the projected rank 2
        // gets a down arrow.
        attempt(1).addProperty("scoredMarks", 42)
        attempt(4).addProperty("scoredMarks", 32)
        with(launch(test(1))) {
            assertEquals(listOf("1", "3", "2"), listOf(tvObtainedRank, tvLastObtainedRank, tvProjectedRank).map(::text))
            assertEquals(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down)!!.constantState, arrow(tvProjectedRank))
        }
        // JsonObject.add with null stores a JSON null. The last attempt then reads "Absent" with a
        // dash for grade, and its rank, max marks and projected rank all hide.
        attempt(4).add("scoredMarks", null)
        with(launch(test(1))) {
            assertEquals(listOf("Absent", "-"), listOf(tvLastObtainedMarks, tvLastObtainedGrade).map(::text))
            assertFalse(shown(llLastDoneRank) || shown(tvLastMaxMarks) || shown(tvProjectedRank))
        }
    }

    @Test
    fun ongoingTestReattemptsOnTheWeb() = with(launch(test(1) { isAttempted = 1; numberOfAttempts = 1 }, ongoing = true)) {
        assertTrue(shown(ll_ongoing_test) && !shown(ll_done_test) && shown(tv_label_last_ongoing))
        assertEquals(listOf("30.00", "45.00", "25 min 30 sec", "You have 1 attempts left before the deadline", "Re-attempt test"),
            listOf(tvOngoingFirstMarks, tvOngoingLastMarks, tvOngoingFirstTimeTaken, tvReattemptsLeft, btnReattemptTest).map(::text))
        btnReattemptTest.performClick()
        // The started intent is read only after the screen is finishing, because the click leads
        // to work that ends in both the web launch and the finish.
        waitFor { isFinishing }
        val web = started(this)
        assertEquals("https://tests.valmera.co/t/501", web.getStringExtra("PARAM_URL"))
        // The model travels as a parcelable, so its test name arrives intact.
        assertEquals("Kinematics", web.getParcelableExtra<TestBaseModel>("PARAM_TEST")!!.testName)
    }

    @Test
    fun attemptsLeftAndTheLinkDecideTheReattempt() {
        // Opens test 3 as ongoing with the given attempt count. At -1 the re-attempt button shows
        // but the attempts-left row hides. At 0 both hide.
        fun practice(attempts: Long) = launch(test(3) { isAttempted = 1; numberOfAttempts = attempts }, ongoing = true)
        with(practice(-1)) { assertTrue(shown(btnReattemptTest) && !shown(llAttemptsLeft)) }
        with(practice(0)) { assertFalse(shown(btnReattemptTest) || shown(llAttemptsLeft)) }
        // Sets isNative on batch test 3's server record, clicks re-attempt and returns the intent
        // started before finish. With 1 the intent carries the test id and CMS token. With 0 it
        // carries a CMS URL.
        val target = { isNative: Int? ->
            api.server.require("batchTests", "batchTestId", 3).addProperty("isNative", isNative)
            with(practice(-1)) {
                btnReattemptTest.performClick()
                waitFor { isFinishing }
                started(this)
            }
        }
        val instructions = target(1)
        assertEquals(503, instructions.getIntExtra("PARAM_TEST_ID", 0))
        assertEquals("token-student-101", instructions.getStringExtra("PARAM_CMS_ACT"))
        assertEquals("https://cms.valmera.co/tests/503", target(0).getStringExtra("PARAM_CMS_URL"))

        // the server refuses a test with no attempt left
        api.server.require("batchTests", "batchTestId", 1).addProperty("maxAttempts", 2)
        // The local copy still claims one attempt left, so the button shows. The refusal appears
        // only after the click, as a snackbar, and the screen stays open.
        with(launch(test(1) { isAttempted = 1; numberOfAttempts = 1 }, ongoing = true)) {
            btnReattemptTest.performClick()
            // The snackbar is searched for on every call, because its view exists only once the
            // refusal arrives.
            val message = { window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text?.toString() }
            waitFor { message() != null }
            assertEquals("No attempts left for this test", message())
            assertFalse(isFinishing)
        }
        // As a parent, even two attempts left show neither the re-attempt button nor the
        // attempts-left row.
        TestApi.signIn(api.server, Constants.UserType.PARENT)
        with(practice(2)) { assertFalse(shown(btnReattemptTest) || shown(llAttemptsLeft)) }
    }

    @Test
    fun challengesShowBothFormsAndChallengingFriendsRefetches() {
        // Test 1 gets the challenge form with rank, points and a win-points button. The scoreboard
        // link and the missing-out text are hidden.
        with(launch(test(1))) {
            assertEquals(listOf("Peer challenges", "#3", "Your rank", "120", "View all challenges", "Win up to 10 points"),
                listOf(tv_challenges, textRank, tvRank, textPoints, tvWinPoints, tvButtonPointsText).map(::text))
            assertTrue(shown(llPoints) && shown(rlWinPoints) && !shown(tvScoreboard) && !shown(tvMissingOut))
            // The how-it-works sheet lists won, lost and not-attempted counts, and its apply
            // button dismisses it.
            tvHow.performClick()
            val sheet = ShadowDialog.getLatestDialog()
            assertEquals(listOf("10", "2", "0"), listOf(R.id.tvWon, R.id.tvLost, R.id.tvNotAttempted).map { text(sheet.findViewById(it)) })
            sheet.findViewById<View>(R.id.tv_apply).performClick()
            assertFalse(sheet.isShowing)

            assertEquals("Challenge friends", text(button))
            button.performClick()
            // The challenge screen is started for a result with request code 1231, and its URL
            // carries a session parameter.
            val challenge = shadowOf(this).nextStartedActivityForResult
            assertEquals(1231, challenge.requestCode)
            assertEquals(listOf("https://challenge.valmera.co/tests/501?session=h101", "Kinematics", "Physics XI"),
                listOf("PARAM_URL", "PARAM_TEST_NAME", "PARAM_TITLE").map { challenge.intent.getStringExtra(it) })
            // a won challenge raises the points above one other student's
            api.server.list("challengePoints")[0].asJsonObject.addProperty("points", 140)
            // Any returned result, even RESULT_CANCELED, makes the screen refetch the challenge
            // card. Points going from 120 to 140 move the rank from #3 to #2.
            shadowOf(this).receiveResult(challenge.intent, Activity.RESULT_CANCELED, null)
            waitFor { text(textRank) == "#2" }
            assertEquals("140", text(textPoints))
            // a card with the rank block alone shows the rank without the points
            api.server.list("challengeCards")[0].asJsonObject.getAsJsonObject("challengesCard")
                .getAsJsonObject("scoreboardCard").remove("info2")
            shadowOf(this).receiveResult(challenge.intent, Activity.RESULT_CANCELED, null)
            // After the refetch the points row hides while the rank row stays with #2.
            waitFor { !shown(llPoints) }
            assertTrue(shown(llRank))
            assertEquals("#2", text(textRank))
        }
        // Test 2 gets the missing-out form: a scoreboard link instead of rank and points, and no
        // challenge button.
        with(launch(test(2))) {
            assertEquals(listOf("You are missing out on challenges", "See the scoreboard"), listOf(tvMissingOut, tvScoreboard).map(::text))
            assertTrue(shown(tvMissingOut) && shown(tvScoreboard) && !shown(llRank) && !shown(rlWinPoints))
            assertFalse(shown(button_container) || shown(rl_button_text))
        }
    }

    @Test
    fun scoreCardIsSharedOnWhatsAppOrThroughTheShareSheet() {
        with(launch(test(1))) {
            assertEquals(listOf("Valmera Academy", "Kinematics", "45.0", " / 50.0", "1", "Learn with us", "Share on WhatsApp"),
                listOf(tvOrgName, tvTitle2, tvTitle4, tvMaxMarks, tvTitle6, tvFooterSubtitle, tv_share_whatsapp).map(::text))
            // Idles the main looper so pending layout work finishes before the card is shared as
            // an image.
            ShadowLooper.idleMainLooper()
            llShareWhatsAppButton.performClick()
            val share = started(this)
            // The default share targets WhatsApp directly with a PNG, passed through the app's
            // FileProvider authority.
            assertEquals(listOf(Intent.ACTION_SEND, "com.whatsapp", "image/png"), listOf(share.action, share.`package`, share.type))
            assertEquals("I scored in Kinematics on Valmera!", share.getStringExtra(Intent.EXTRA_TEXT))
            assertEquals("co.valmera.app.fileprovider", share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.authority)
        }
        // Turning on isGenericShare in the stored organisation details relabels the button
        // "Share". It also wraps the same ACTION_SEND in a chooser.
        val dataManager = app.dataManager
        dataManager.setOrgDetails(dataManager.getOrgDetails().apply {
            sharingSettings = OrganizationDetails.SharingSettings().apply { isGenericShare = 1 }
        })
        with(launch(test(1))) {
            assertEquals("Share", text(tv_share_whatsapp))
            ShadowLooper.idleMainLooper()
            llShareWhatsAppButton.performClick()
            val chooser = started(this)
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        }
    }

    @Test
    fun emptyStateTellsWhyThereAreNoMarks() {
        // Test 3 has no marks. Its time shows a start-to-end range, and the empty card says the
        // marks are not uploaded yet while the third column stays hidden.
        with(launch(test(3))) {
            assertEquals("12 Jan 2027, 09:00 AM to 20 Jan 2027, 06:00 PM", text(tv_test_time))
            assertTrue(shown(cvEmptyDone) && shown(tvAbsentLabel) && !shown(llAbsent3))
            assertEquals(listOf("Time taken", "Marks have not been uploaded yet"), listOf(tvAbsentTitle2, tvAbsentLabel).map(::text))
        }
        // Forcing testType to Online on the local copy gives the third column an average-time
        // title.
        with(launch(test(3) { testType = Constants.TestType.Online.value })) {
            assertEquals(listOf("Time taken", "Average time taken"), listOf(tvAbsentTitle2, tvAbsentTitle3).map(::text))
        }
        // For test 4 the absence message depends on the signed-in role, and the share card still
        // shows.
        with(launch(test(4))) {
            assertTrue(shown(cvEmptyDone) && shown(clShareWhatsapp))
            assertEquals("You were absent in this test", text(tvAbsentLabel))
        }
        TestApi.signIn(api.server, Constants.UserType.PARENT)
        with(launch(test(4))) { assertEquals("Your ward was absent in this test", text(tvAbsentLabel)) }
    }

    @Test
    fun withoutTheTestTheScreenToastsAndCloses() {
        // With no extras at all, param_test is missing. The screen toasts and finishes during
        // setup, so no wait is needed.
        val activity = Robolectric.buildActivity(StudentTestPerformanceActivity::class.java,
            Intent(app, StudentTestPerformanceActivity::class.java)).setup().get()
        assertEquals("Error showing stats! Try again", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
