package co.valmera.app.ui.student.cms.instructions

import android.os.Bundle
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity

/**
 * The instructions before a native test: shows which test (PARAM_TEST_ID) is about to start.
 */
class InstructionsActivity : BaseActivity() {

    val testId: Int get() = intent.getIntExtra("PARAM_TEST_ID", -1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            setPadding(48, 48, 48, 48)
            text = getString(R.string.instructions_for_test, testId)
        })
    }
}
