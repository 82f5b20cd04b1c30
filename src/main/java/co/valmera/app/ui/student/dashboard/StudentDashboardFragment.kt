package co.valmera.app.ui.student.dashboard

import android.view.View
import androidx.fragment.app.Fragment
import co.valmera.app.ui.base.BaseFragment

/**
 * The reports tab in its plainest form.
 */
class StudentDashboardFragment : BaseFragment() {

    override fun setUp(view: View) {}

    /** The plain tab has nothing to update when shown. */
    fun onTabSelected() {}

    companion object {
        fun newInstance(): Fragment = StudentDashboardFragment()
    }
}
