package co.valmera.app.ui.common.profile

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import co.valmera.app.ui.base.BaseFragment

/**
 * The profile tab in its plainest form: the user it shows and their name, in its arguments.
 */
class BatchOverviewFragment : BaseFragment() {

    interface Listener {
        fun setFragmentLoading(start: Boolean)

        fun reloadHomeData()
    }

    override fun setUp(view: View) {}

    fun setLoading(loading: Boolean) = if (loading) showLoading() else hideLoading()

    fun updateName(name: String) = requireArguments().putString("name", name)

    companion object {
        fun newInstance(userId: Int, name: String): Fragment = BatchOverviewFragment().apply {
            arguments = bundleOf("userId" to userId, "name" to name)
        }
    }
}
