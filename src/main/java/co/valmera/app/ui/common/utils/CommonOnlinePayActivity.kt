package co.valmera.app.ui.common.utils

import android.app.Activity
import android.os.Bundle
import co.valmera.app.ui.base.BaseActivity

/**
 * Stand-in for the payment gateway (billing is not rebuilt here): it answers unpaid, finishing
 * with RESULT_CANCELED. Only a test's own call gives a paid result.
 */
class CommonOnlinePayActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
