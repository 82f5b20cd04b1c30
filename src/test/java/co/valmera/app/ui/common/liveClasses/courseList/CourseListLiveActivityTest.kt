/*
 * Drives the live-class course picker against the API replacement, signed in as a tutor. Each test
 * builds the activity from an intent and waits on the main looper for pages to arrive. It then
 * reads the adapter's list through extension helpers. tick scrolls a row into view before clicking
 * its checkbox, and scrollToEnd fakes a list coming to rest so the paging listener reacts. The
 * tests cover the order of the first page, paging without duplicates, debounced search, the order
 * of the returned selection and a refused load.
 */
package co.valmera.app.ui.common.liveClasses.courseList

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import co.valmera.app.data.model.login_signup_otp.User
import co.valmera.app.testing.TestApi
import co.valmera.app.testing.waitFor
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

@RunWith(RobolectricTestRunner::class)
class CourseListLiveActivityTest {

    @get:Rule
    val api = TestApi()

    /**
     * isSelected is an Int flag with 1 for ticked, and ticked() reads it the same way.
     */
    private fun course(id: Int, selected: Int) = LiveCourseModel().apply { courseId = id; isSelected = selected }

    private fun launch(extras: Intent.() -> Unit = {}): CourseListLiveActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseListLiveActivity::class.java).apply(extras)
        return Robolectric.buildActivity(CourseListLiveActivity::class.java, intent).setup().get()
    }

    private val CourseListLiveActivity.list get() = findViewById<RecyclerView>(R.id.rv_course_list)
    private val CourseListLiveActivity.courses get() = (list.adapter as CourseListLiveAdapter).getCourseList()
    private fun CourseListLiveActivity.ids() = courses.map { it.courseId }
    private fun CourseListLiveActivity.ticked() = courses.filter { it.isSelected == 1 }.map { it.courseId }
    private fun CourseListLiveActivity.snackbar() =
        window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()

    private fun CourseListLiveActivity.tick(courseId: Int) {
        val position = ids().indexOf(courseId)
        list.scrollToPosition(position)
        // Idling lets the RecyclerView lay out the row, so findViewHolderForAdapterPosition finds
        // a holder instead of null.
        ShadowLooper.idleMainLooper()
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.cb_course).performClick()
    }

    /** The list scrolled to its end and come to rest, as after a user's fling. */
    private fun CourseListLiveActivity.scrollToEnd() {
        list.scrollToPosition(courses.size - 1)
        ShadowLooper.idleMainLooper()
        // scrollToPosition does not change the scroll state, so no scroll listener would see the
        // list stop. The idle state is therefore dispatched through the private method.
        RecyclerView::class.java.getDeclaredMethod("dispatchOnScrollStateChanged", Int::class.java)
            .apply { isAccessible = true }.invoke(list, RecyclerView.SCROLL_STATE_IDLE)
    }

    @Test
    fun loadsTheEntitysCourseAndSelectionsFirstThenPagesOnScroll() {
        // the live class's own course (15) lies beyond the first page
        val activity = launch {
            putExtra("PARAM_ENTITY_ID", 15)
            putParcelableArrayListExtra("PARAM_COURSE_LIST", arrayListOf(course(2, 1), course(7, 1), course(9, 0)))
        }
        assertEquals("Go Live", activity.findViewById<Toolbar>(R.id.toolbar_course_list).title)
        assertTrue(activity.findViewById<View>(R.id.btn_proceed).isEnabled)
        waitFor { activity.courses.isNotEmpty() }
        // The entity's course 15 comes first, then the passed-in selections 2 and 7. The first
        // page 1..10 follows without the 2 and 7 already shown: 3 + 8 = 11 rows. Course 9 stays in
        // its page place because it was passed in unticked.
        val firstPage = listOf(15, 2, 7, 1, 3, 4, 5, 6, 8, 9, 10)
        assertEquals(firstPage, activity.ids())
        assertEquals(listOf(15, 2, 7), activity.ticked())

        // the second end-of-list comes while the next page is still loading: no second request
        activity.scrollToEnd()
        // Two end-of-list events come back to back, and only one page request may follow.
        activity.scrollToEnd()
        waitFor { activity.courses.size > firstPage.size }
        activity.scrollToEnd()
        waitFor { activity.courses.size > 20 }
        activity.scrollToEnd() // no page left
        // The last scroll must load nothing; the sleep and idle give any stray answer time to
        // arrive before counting.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        // The later pages add 11..23, with 15 left out because it is already first.
        assertEquals(firstPage + (11..23).filter { it != 15 }, activity.ids()) // each course once

        activity.tick(5)
        activity.tick(11)
        activity.tick(7) // unticks a passed-in selection
        activity.findViewById<View>(R.id.btn_proceed).performClick()
        val result = shadowOf(activity).resultIntent.getParcelableArrayListExtra<LiveCourseModel>("PARAM_COURSE_LIST")!!
        // The passed-in selection still ticked (2) comes first, then the other ticked rows in list
        // order (15, 5, 11). The unticked 7 is gone.
        assertEquals(listOf(2, 15, 5, 11), result.map { it.courseId })
    }

    @Test
    fun searchReloadsMatchingCoursesAndClearingReloadsAll() {
        val activity = launch()
        waitFor { activity.courses.size == 10 }
        activity.findViewById<View>(R.id.layout_search_container).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_search).visibility)
        val search = activity.findViewById<SearchView>(R.id.search_view)
        search.setQuery("phy", false)
        search.setQuery("physics", false)
        ShadowLooper.idleMainLooper()
        // Two quick query changes and an idle loop leave the first page as it was.
        assertEquals(10, activity.courses.size) // debounced: nothing asked yet
        waitFor { activity.ids() == listOf(3, 8, 14) }

        search.setQuery("", false)
        waitFor { activity.courses.size == 10 }
        assertEquals((1..10).toList(), activity.ids())

        // a query cleared within the debounce is not searched afterwards
        search.setQuery("chem", false)
        search.setQuery("", false)
        // This counts the loading dialogs shown so far; any search run after the clear would add
        // one.
        val loads = ShadowDialog.getShownDialogs().size
        Thread.sleep(600)
        waitFor { activity.courses.size == 10 }
        assertEquals(loads, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun proceedReturnsPassedInSelectionsThenNewlyTickedWithoutUnticked() {
        val activity = launch {
            putParcelableArrayListExtra("PARAM_COURSE_LIST", arrayListOf(course(7, 1), course(2, 1), course(9, 0)))
        }
        waitFor { activity.courses.isNotEmpty() }
        activity.tick(5)
        activity.tick(1)
        activity.tick(2) // unticks a passed-in selection
        activity.findViewById<View>(R.id.btn_proceed).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent.getParcelableArrayListExtra<LiveCourseModel>("PARAM_COURSE_LIST")!!
        // 7 is the only passed-in course still ticked. 1 and 5 follow in list order, not in the
        // order they were ticked.
        assertEquals(listOf(7, 1, 5), result.map { it.courseId })

        // nothing passed in: proceed is off until a row changes; nothing selected is refused
        val empty = launch { putParcelableArrayListExtra("PARAM_COURSE_LIST", arrayListOf<LiveCourseModel>()) }
        val proceed = empty.findViewById<View>(R.id.btn_proceed)
        assertFalse(proceed.isEnabled)
        waitFor { empty.courses.isNotEmpty() }
        empty.tick(3)
        assertTrue(proceed.isEnabled)
        // Ticking 3 twice leaves nothing selected while proceed stays enabled, so the refusal
        // comes from the click itself.
        empty.tick(3)
        proceed.performClick()
        assertEquals("Please select at least one course", ShadowToast.getTextOfLatestToast())
        assertFalse(empty.isFinishing)
    }

    @Test
    fun aFailedLoadHidesLoadingAndShowsTheErrorsMessage() {
        val dataManager = (RuntimeEnvironment.getApplication() as ValmeraApplication).dataManager
        // An empty user has no session, so the API refuses the course request.
        dataManager.setUser(User())
        val refused = launch()
        waitFor { refused.snackbar() != null }
        assertEquals("Not signed in", refused.snackbar())
        // The loading dialog shown for the request is dismissed once the error arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
