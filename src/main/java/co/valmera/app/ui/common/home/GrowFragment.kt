/*
 * A tab page with no content; setUp does nothing.
 */
package co.valmera.app.ui.common.home

import android.view.View
import androidx.fragment.app.Fragment
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import co.valmera.app.ui.base.BaseFragment

/**
 * The home and grow tabs in their plainest form.
 */
class GrowFragment : BaseFragment() {

    override fun setUp(view: View) {}

    companion object {
        /**
         * The arguments are not stored; each call gives a new, empty fragment.
         */
        fun newInstance(query: String?, data: FixedModel?, showToolbar: Boolean, screen: String?): Fragment = GrowFragment()
    }
}
