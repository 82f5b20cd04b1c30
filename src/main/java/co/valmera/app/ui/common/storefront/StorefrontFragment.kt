/*
 * A store tab whose setUp does nothing; newInstance ignores query and showToolbar and returns a
 * plain instance.
 */
package co.valmera.app.ui.common.storefront

import android.view.View
import androidx.fragment.app.Fragment
import co.valmera.app.ui.base.BaseFragment

/**
 * The store tab in its plainest form.
 */
class StorefrontFragment : BaseFragment() {

    override fun setUp(view: View) {}

    companion object {
        fun newInstance(query: String?, showToolbar: Boolean): Fragment = StorefrontFragment()
    }
}
