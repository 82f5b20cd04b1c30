package co.valmera.app.ui.tutor.couponManagement.couponHelp

import android.view.View
import androidx.appcompat.widget.Toolbar
import co.valmera.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class CouponHelpTest {

    private val steps = listOf(
        Triple(R.id.stepOneArrowDown, R.id.stepOneArrowUp, R.id.ll_stepOneInfo),
        Triple(R.id.stepTwoArrowDown, R.id.stepTwoArrowUp, R.id.ll_stepTwoInfo),
        Triple(R.id.stepThreeArrowDown, R.id.stepThreeArrowUp, R.id.ll_stepThreeInfo),
        Triple(R.id.stepFourArrowDown, R.id.stepFourArrowUp, R.id.ll_stepFourInfo))

    @Test
    fun stepsOpenAndCloseIndependentlyAndUpCloses() {
        val activity = Robolectric.buildActivity(CouponHelp::class.java).setup().get()
        assertEquals("Information", activity.findViewById<Toolbar>(R.id.toolbar).title)
        fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
        for ((down, up, info) in steps) assertTrue(shown(down) && !shown(up) && !shown(info))

        for ((i, step) in steps.withIndex()) {
            activity.findViewById<View>(step.first).performClick()
            assertTrue(!shown(step.first) && shown(step.second) && shown(step.third))
            // the other steps stay as they were: the earlier ones open, the later ones closed
            for ((j, other) in steps.withIndex()) if (j != i) assertEquals(j < i, shown(other.third))
        }
        activity.findViewById<View>(R.id.stepTwoArrowUp).performClick()
        assertTrue(shown(R.id.stepTwoArrowDown) && !shown(R.id.stepTwoArrowUp) && !shown(R.id.ll_stepTwoInfo))
        assertTrue(shown(R.id.ll_stepOneInfo) && shown(R.id.ll_stepThreeInfo))

        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }
}
