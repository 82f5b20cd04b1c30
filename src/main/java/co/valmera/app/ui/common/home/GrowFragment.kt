package co.valmera.app.ui.common.home

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.ui.base.BaseFragment

/**
 * The home and grow tabs in their plainest form: the tab's query and screen, in its arguments.
 */
class GrowFragment : BaseFragment() {

    var subscription: FixedModel? = null

    override fun setUp(view: View) {}

    companion object {
        fun newInstance(query: String?, data: FixedModel?, showToolbar: Boolean, screen: String?): Fragment =
            GrowFragment().apply {
                subscription = data
                arguments = bundleOf("query" to query, "showToolbar" to showToolbar, "screen" to screen)
            }
    }
}
