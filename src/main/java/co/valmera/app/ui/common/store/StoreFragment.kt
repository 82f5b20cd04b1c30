package co.valmera.app.ui.common.store

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import co.valmera.app.ui.base.BaseFragment

/**
 * The old store tab in its plainest form: the store page it opens, in its arguments.
 */
class StoreFragment : BaseFragment() {

    override fun setUp(view: View) {}

    companion object {
        fun newInstance(page: String): Fragment = StoreFragment().apply { arguments = bundleOf("page" to page) }
    }
}
