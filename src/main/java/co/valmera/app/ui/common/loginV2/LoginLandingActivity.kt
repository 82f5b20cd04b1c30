package co.valmera.app.ui.common.loginV2

import android.os.Bundle
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity

/**
 * Stand-in for the sign-in screen, which is not rebuilt here: a plain screen that says so. The
 * signed-in user and organisation in the settings are what a login would have stored.
 */
class LoginLandingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            setPadding(48, 48, 48, 48)
            setText(R.string.login_stand_in)
        })
    }
}
