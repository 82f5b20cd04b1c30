/*
 * A bare tab with no view setup; Listener declares the host's callback for refreshing the pager's
 * fragments.
 */
package co.valmera.app.ui.tutor.home.timetable.list

import android.view.View
import androidx.fragment.app.Fragment
import co.valmera.app.ui.base.BaseFragment

/**
 * The timetable tab in its plainest form.
 */
class TimeTableFragment : BaseFragment() {

    interface Listener {
        fun refreshPagerFragments()
    }

    override fun setUp(view: View) {}

    /**
     * Reloads through the base fragment's loadData.
     */
    fun refresh() = loadData()

    companion object {
        fun newInstance(): Fragment = TimeTableFragment()
    }
}
