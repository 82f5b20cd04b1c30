package co.valmera.app.ui.common.webchrome

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView

/**
 * The store's web view; release() ends it when its screen goes.
 */
class VideoEnabledWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    fun release() {
        stopLoading()
        removeJavascriptInterface("mobile")
        (parent as? ViewGroup)?.removeView(this)
        destroy()
    }
}
