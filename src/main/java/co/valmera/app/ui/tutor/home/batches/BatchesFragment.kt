package co.valmera.app.ui.tutor.home.batches

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import co.valmera.app.data.model.tabs.BottomTabs
import co.valmera.app.ui.base.BaseFragment

/**
 * The batches tab in its plainest form: opened for a batch code, in its arguments.
 */
class BatchesFragment : BaseFragment() {

    interface Listener {
        fun getBottomTabsList(): ArrayList<BottomTabs>?

        fun refreshHome()

        fun onToolbarActionClicked()
    }

    override fun setUp(view: View) {}

    /** The plain tab has no toolbar action of its own. */
    fun handleToolbarAction() {}

    companion object {
        fun newInstance(batchCode: String?, targetScreen: String?): Fragment = BatchesFragment().apply {
            arguments = bundleOf("PARAM_BATCH_CODE" to batchCode)
        }
    }
}
