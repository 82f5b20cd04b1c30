package co.valmera.app.ui.common.store

import android.view.View
import androidx.fragment.app.Fragment
import co.valmera.app.ui.base.BaseFragment

/**
 * The old store tab in its plainest form.
 */
class StoreFragment : BaseFragment() {

    override fun setUp(view: View) {}

    companion object {
        fun newInstance(page: String): Fragment = StoreFragment()
    }
}
