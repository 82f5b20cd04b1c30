package co.valmera.app.ui.common.profile

import android.view.View
import androidx.fragment.app.Fragment
import co.valmera.app.ui.base.BaseFragment

/**
 * The profile tab in its plainest form.
 */
class BatchOverviewFragment : BaseFragment() {

    interface Listener {
        fun setFragmentLoading(start: Boolean)

        fun reloadHomeData()
    }

    override fun setUp(view: View) {}

    fun setLoading(loading: Boolean) = if (loading) showLoading() else hideLoading()

    /** The plain tab shows no name to update. */
    fun updateName(name: String) {}

    companion object {
        fun newInstance(userId: Int, name: String): Fragment = BatchOverviewFragment()
    }
}
