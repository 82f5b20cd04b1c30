package co.valmera.app.ui.tutor.home.chatslist

import android.view.View
import androidx.fragment.app.Fragment
import co.valmera.app.data.model.chat.DbMessage
import co.valmera.app.ui.base.BaseFragment

/**
 * The chats tab in its plainest form.
 */
class ChatsListFragment : BaseFragment() {

    interface Listener {
        fun onTabBackPressed()
    }

    override fun setUp(view: View) {}

    /** The plain tab has nothing to update when shown. */
    fun onTabSelected() {}

    fun refresh() = loadData()

    /** The plain tab has no toolbar action of its own. */
    fun handleToolbarAction() {}

    companion object {
        fun newInstance(pending: DbMessage?): Fragment = ChatsListFragment()
    }
}
