/*
 * Shows a test as a web page with JavaScript on, kept inside this web view.
 */
package co.valmera.app.ui.student.testdetails.givetest

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.ui.base.BaseActivity

/**
 * A test taken on the web: loads PARAM_URL, titled with the test (PARAM_TEST).
 */
class WebTestActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no PARAM_TEST extra, or a test without a name, the title is null.
        title = intent.getParcelableExtra<TestBaseModel>("PARAM_TEST")?.testName
        val webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        // Without PARAM_URL, nothing loads and the page stays blank.
        intent.getStringExtra("PARAM_URL")?.let { webView.loadUrl(it) }
    }
}
