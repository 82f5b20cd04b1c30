package co.valmera.app.ui.student.peerchallenge

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import co.valmera.app.ui.base.BaseActivity

/**
 * The peer-challenge page of a test: loads PARAM_URL, titled with the batch (PARAM_TITLE) and the
 * test (PARAM_TEST_NAME).
 */
class PeerChallengeWebViewActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = listOfNotNull(intent.getStringExtra("PARAM_TITLE"), intent.getStringExtra("PARAM_TEST_NAME")).joinToString(" - ")
        val webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        intent.getStringExtra("PARAM_URL")?.let { webView.loadUrl(it) }
    }
}
