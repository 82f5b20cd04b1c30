package co.valmera.app.ui.common.videostore.webview

import android.os.Bundle
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.Constants

/**
 * Hosts the store web view (StoreCommonWebViewFragment) for the URL in PARAM_ARG_URL. A back-press
 * first closes full-screen video or a pending file chooser, then is the page's while it can go back.
 */
class StoreCommonWebViewActivity : BaseActivity() {

    private lateinit var fragment: StoreCommonWebViewFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragment = supportFragmentManager.findFragmentById(android.R.id.content) as StoreCommonWebViewFragment?
            ?: StoreCommonWebViewFragment.newInstance(intent.getStringExtra("PARAM_ARG_URL").orEmpty(), Constants.ConfigFlag.YES.value)
                .also { supportFragmentManager.beginTransaction().replace(android.R.id.content, it).commit() }
    }

    override fun onBackPressed() {
        when {
            fragment.hasPendingFileChooser() -> Unit
            fragment.canWebViewGoBack() -> fragment.onMobileBackPressed()
            else -> super.onBackPressed()
        }
    }
}
