/*
 * Shows a single padded TextView built from the string resource stats_of_test, filled with the
 * test name and id that createIntent puts into the intent extras.
 */
package co.valmera.app.ui.common.videostore.teststats

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.base.BaseActivity

/**
 * The stats of a store test: names the test (PARAM_TEST_NAME, PARAM_TEST_ID).
 */
class StoreTestStatsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            setPadding(48, 48, 48, 48)
            // The id is 0 when the PARAM_TEST_ID extra is absent.
            text = getString(R.string.stats_of_test, intent.getStringExtra("PARAM_TEST_NAME"), intent.getIntExtra("PARAM_TEST_ID", 0))
        })
    }

    companion object {
        fun createIntent(context: Context, content: ContentBaseModel): Intent = Intent(context, StoreTestStatsActivity::class.java)
            .putExtra("PARAM_TEST_ID", content.testId)
            .putExtra("PARAM_TEST_NAME", content.name)
    }
}
