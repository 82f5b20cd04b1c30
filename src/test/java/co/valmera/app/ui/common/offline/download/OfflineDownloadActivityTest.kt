/*
 * Exercises the offline downloads screen as a signed-in student, with downloads written straight
 * into the app's offline course store before launch. Cards group files by course and the toolbar
 * title counts files. The tests check grouping, the empty state, search and pull-to-refresh, and
 * what tapping an expired or current course does. They also check the storage sheet's figures and
 * the session check that a stale offline session demands before the list shows. launch idles the
 * main looper after setup, so work posted during start is done before the assertions.
 */
package co.valmera.app.ui.common.offline.download

import android.net.ConnectivityManager
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.testing.TestApi
import co.valmera.app.testing.waitFor
import co.valmera.app.utils.Constants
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
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OfflineDownloadActivityTest {

    @get:Rule
    val api = TestApi(Constants.UserType.STUDENT)

    private val app = RuntimeEnvironment.getApplication() as ValmeraApplication

    /** A downloaded file in the store, as the store web view leaves it. */
    private fun download(id: Int, courseId: Int, course: String, size: Int = 100, expiry: Long = 0) {
        // Each file holds size characters of x, so its length on disk is size bytes, which the
        // storage sheet then reports.
        val file = File(app.filesDir, "content-$id").apply { writeText("x".repeat(size)) }
        app.getOfflineCourseStore().saveContent(ContentBaseModel().also {
            it.id = id; it.courseId = courseId; it.courseName = course; it.name = "Lesson $id"
            it.expiryDateCourse = expiry; it.status = 3
        }, file.path)
    }

    private fun launch() = Robolectric.buildActivity(OfflineDownloadActivity::class.java).setup().get()
        .also { shadowOf(it.mainLooper).idle() }

    private fun OfflineDownloadActivity.cards() = findViewById<RecyclerView>(R.id.offline_download_recyclerview)

    private fun OfflineDownloadActivity.card(position: Int) = cards().run {
        // Measuring and laying out the list at 1000 by 1000 px makes it bind rows, so a view
        // holder exists for the position.
        val size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
        measure(size, size)
        layout(0, 0, 1000, 1000)
        findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun OfflineDownloadActivity.text(position: Int, id: Int) = card(position).findViewById<TextView>(id).text.toString()

    private fun OfflineDownloadActivity.click(id: Int) = findViewById<View>(id).performClick()

    private fun OfflineDownloadActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun OfflineDownloadActivity.title() = findViewById<Toolbar>(R.id.toolbar).title.toString()

    @Test
    fun showsACardPerCourseOrTheEmptyState() {
        download(1, 5, "Algebra")
        download(2, 5, "Algebra")
        download(3, 7, "Physics")
        val activity = launch()
        // Three files in two courses: the title counts files, and the list shows one card per
        // course.
        assertEquals("My Downloads (3)", activity.title())
        assertEquals(2, activity.cards().adapter!!.itemCount)
        assertEquals("Algebra", activity.text(0, R.id.tv_course_name))
        assertEquals("2 files", activity.text(0, R.id.tv_file_count))
        assertTrue(activity.shown(R.id.layout_search_container))
        assertFalse(activity.shown(R.id.ll_empty_state))

        app.getOfflineCourseStore().deleteCourse(5)
        app.getOfflineCourseStore().deleteCourse(7)
        val empty = launch()
        assertTrue(empty.shown(R.id.ll_empty_state))
        assertFalse(empty.shown(R.id.layout_search_container))
        assertFalse(empty.shown(R.id.rv_content))
        assertEquals("My Downloads (0)", empty.title())
    }

    @Test
    fun searchFiltersByCourseNameAndRefreshClearsIt() {
        download(1, 5, "Algebra")
        download(2, 7, "Physics")
        val activity = launch()
        // Surrounding spaces and lower case still match, as the expected Physics card shows.
        activity.findViewById<EditText>(R.id.et_search).setText("  phys ")
        waitFor { activity.cards().adapter!!.itemCount == 1 }
        assertEquals("Physics", activity.text(0, R.id.tv_course_name))
        activity.findViewById<EditText>(R.id.et_search).setText("chemistry")
        waitFor { activity.shown(R.id.ll_download_content_not_found) }
        // With no match, the not-found view replaces the list.
        assertFalse(activity.shown(R.id.swipe_refresh_layout))

        download(3, 9, "Chemistry")
        // Setting refreshing from code does not notify the listener. The activity's listener is
        // therefore read from the private field and called, as a user's pull would call it.
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
                as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Refresh empties the search box at once. The reload then picks up Chemistry, which was
        // added after launch.
        assertEquals("", activity.findViewById<EditText>(R.id.et_search).text.toString())
        waitFor { activity.shown(R.id.swipe_refresh_layout) && activity.cards().adapter!!.itemCount == 3 }
        assertEquals("My Downloads (3)", activity.title())
    }

    @Test
    fun anExpiredCourseIsRemovedOnOkayAnotherOpensItsFiles() {
        // Expiry is a time in milliseconds: one second ago is past, and Long.MAX_VALUE never
        // comes.
        download(1, 5, "Algebra", expiry = System.currentTimeMillis() - 1000)
        download(2, 7, "Physics", expiry = Long.MAX_VALUE)
        val activity = launch()
        activity.card(0).performClick()
        shadowOf(activity.mainLooper).idle()
        val decor = activity.window.decorView
        assertEquals("This course has expired", decor.findViewById<TextView>(R.id.snackbar_text).text)
        // An expired course opens nothing. Its snackbar action removes the course from the store
        // and from the list.
        assertTrue(shadowOf(activity).nextStartedActivity == null)
        decor.findViewById<View>(R.id.snackbar_action).performClick()
        assertEquals(listOf(7), app.getOfflineCourseStore().getDownloads().map { it.courseId })
        assertEquals(1, activity.cards().adapter!!.itemCount)

        // After the removal, card 0 is Physics, which opens its files screen with the course name.
        activity.card(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(OfflineDownloadFilesActivity::class.java.name, started.component!!.className)
        assertEquals("Physics", started.getStringExtra("PARAM_COURSE_NAME"))
    }

    @Test
    fun storageSheetShowsUsedAndFreeSpaceAndCloses() {
        download(1, 5, "Algebra", size = 4096)
        // two free blocks of 4096 bytes: the download takes half of the free space
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 2, 2)
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.option_1)
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        // 4096 bytes show as 4.0 KB and two 4096-byte free blocks as 8.0 KB. The expected 50
        // matches 4096 over 8192.
        assertEquals("4.0 KB used by downloads", sheet.findViewById<TextView>(R.id.tv_video_storage).text)
        assertEquals("8.0 KB free", sheet.findViewById<TextView>(R.id.tv_unused_storage).text)
        assertEquals(50, sheet.findViewById<ProgressBar>(R.id.pb_storage).progress)
        sheet.findViewById<View>(R.id.btn_done).performClick()
        assertFalse(sheet.isShowing)

        // no free space left: the sheet still opens
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 0, 0)
        shadowOf(activity).clickMenuItem(R.id.option_1)
        // With zero free blocks, the free text reads 0 B.
        assertEquals("0 B free", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_unused_storage).text)
    }

    @Test
    fun aStaleSessionAsksForACheckFirst() {
        download(1, 5, "Algebra")
        // past the offline session that the sign-in started
        val stale = System.currentTimeMillis() - 604_800_001
        app.dataManager.setLastSessionCheckTime(stale)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val (shadowConnectivity, online) = shadowOf(connectivity) to connectivity.activeNetworkInfo
        // With no active network the screen cannot check the session, so it shows the required
        // actions instead of the list.
        shadowConnectivity.setActiveNetworkInfo(null)
        val offline = launch()
        assertTrue(offline.shown(R.id.ll_actions_required))
        assertFalse(offline.shown(R.id.swipe_refresh_layout))
        offline.click(R.id.btn_try_again)
        assertEquals("Network connection failed", ShadowToast.getTextOfLatestToast())

        // online: the image probe cannot reach its host, so the same actions show (the offline try
        // checked nothing); the check stores its time and the session length the API answers
        shadowConnectivity.setActiveNetworkInfo(online)
        // The controller is kept so that the same activity can be paused and resumed later.
        val controller = Robolectric.buildActivity(OfflineDownloadActivity::class.java).setup()
        val probed = controller.get()
        waitFor { probed.shown(R.id.ll_actions_required) }
        // A failed probe leaves the stored check time at the stale value.
        assertEquals(stale, app.dataManager.getLastSessionCheckTime())
        // The server's organisation now answers a one-day session (86 400 000 ms), which the
        // successful check must store.
        api.server.require("organizations", "id", 1).addProperty("offlineSessionDuration", 86_400_000)
        probed.click(R.id.btn_try_again)
        waitFor { probed.shown(R.id.swipe_refresh_layout) }
        assertEquals(1, probed.cards().adapter!!.itemCount)
        // The stored check time is now, allowing a minute of slack.
        assertTrue(System.currentTimeMillis() - app.dataManager.getLastSessionCheckTime() < 60_000)
        assertEquals(86_400_000L, app.dataManager.getOfflineSessionDuration())
        // back from the files screen, the checked session reloads the courses
        download(2, 6, "Physics")
        // Resuming with a checked session reloads the store, which now holds a second course.
        controller.pause().resume()
        waitFor { probed.cards().adapter!!.itemCount == 2 }

        // a check the API refuses keeps the actions; Close app ends the task
        app.dataManager.setLastSessionCheckTime(0)
        app.dataManager.setUser(app.dataManager.getUser().apply { accessToken = "expired" })
        shadowConnectivity.setActiveNetworkInfo(null)
        // The activity is launched offline so the actions show without a probe, then put online
        // before try again.
        val refused = launch()
        shadowConnectivity.setActiveNetworkInfo(online)
        refused.click(R.id.btn_try_again)
        val message = { refused.window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text?.toString() }
        waitFor { message() != null }
        assertEquals("Not signed in", message())
        assertTrue(refused.shown(R.id.ll_actions_required))
        refused.click(R.id.btn_close_app)
        // Close app finishes the activity.
        assertTrue(refused.isFinishing)
    }
}
