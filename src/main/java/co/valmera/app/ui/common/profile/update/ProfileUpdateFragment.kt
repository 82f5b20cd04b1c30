package co.valmera.app.ui.common.profile.update

import androidx.fragment.app.Fragment

/**
 * Editing the profile; the home only implements its Listener.
 */
class ProfileUpdateFragment : Fragment() {

    interface Listener {
        fun onNameUpdated(name: String)
    }
}
