package co.valmera.app.ui.common.storefront

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import co.valmera.app.ui.base.BaseFragment

/**
 * The store tab in its plainest form: its tab's query, in its arguments.
 */
class StorefrontFragment : BaseFragment() {

    override fun setUp(view: View) {}

    companion object {
        fun newInstance(query: String?, showToolbar: Boolean): Fragment = StorefrontFragment().apply {
            arguments = bundleOf("query" to query, "showToolbar" to showToolbar)
        }
    }
}
