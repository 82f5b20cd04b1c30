package co.valmera.app.ui.common

import android.view.View
import co.valmera.app.ui.base.BaseFragment

/**
 * The page of a tab whose screen the app does not know.
 */
class EmptyFragment : BaseFragment() {
    override fun setUp(view: View) {}
}
