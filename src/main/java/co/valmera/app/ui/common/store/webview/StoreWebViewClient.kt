package co.valmera.app.ui.common.store.webview

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The store web view's client: the progress while a page loads, the error view when it cannot
 * load, and links the web view does not open (tel:, mailto:, other apps) handed on as intents.
 */
class StoreWebViewClient(private val callbacks: Callbacks) : WebViewClient() {

    interface Callbacks {
        fun setProgressVisible(visible: Boolean)
        fun showErrorView()
        fun openWebIntent(webIntent: Intent)
        /** A page of the store has loaded. */
        fun trackScreenView()
    }

    private var failed = false

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        failed = false
        callbacks.setProgressVisible(true)
    }

    /** A page that loaded without error is shown again after the error view. */
    override fun onPageFinished(view: WebView, url: String?) {
        callbacks.setProgressVisible(false)
        if (failed) return
        view.visibility = View.VISIBLE
        callbacks.trackScreenView()
    }

    /** Called for the main page only. */
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        failed = true
        callbacks.showErrorView()
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        if (request.url.scheme == "http" || request.url.scheme == "https") return false
        callbacks.openWebIntent(Intent(Intent.ACTION_VIEW, request.url))
        return true
    }
}
