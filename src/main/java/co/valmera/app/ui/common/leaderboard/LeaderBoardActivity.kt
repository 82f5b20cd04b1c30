package co.valmera.app.ui.common.leaderboard

import android.os.Bundle
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity

/**
 * The leaderboard of a test (PARAM_TEST_ID, PARAM_BATCH_TEST_ID of the batch; PARAM_TYPE
 * "TYPE_BATCH_ONLY" keeps it to the batch; PARAM_LIMIT rows): says which one it shows.
 */
class LeaderBoardActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            setPadding(48, 48, 48, 48)
            text = getString(R.string.leaderboard_of_test, intent.getIntExtra("PARAM_LIMIT", 0),
                intent.getIntExtra("PARAM_TEST_ID", -1), intent.getIntExtra("PARAM_BATCH_TEST_ID", -1),
                intent.getStringExtra("PARAM_TYPE"))
        })
    }
}
