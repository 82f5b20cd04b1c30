package co.valmera.app.ui.common.profile.options

import androidx.fragment.app.Fragment
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails

/**
 * The profile's options; the home only implements its Listener.
 */
class ProfileOptionsFragment : Fragment() {

    interface Listener {
        fun getOrganizationDetails(): OrganizationDetails?
    }
}
