package co.valmera.app.ui.common.pdfview

import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import co.valmera.app.ui.base.BaseActivity
import java.io.File

/**
 * Stand-in for the document viewer, a PDF renderer that is not rebuilt here: it hands the downloaded
 * file PARAM_DOC_FILE, or else the remote PARAM_DOC_URL, to a WebView, which on Android does not
 * render PDFs.
 */
class PdfViewerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.settings.allowFileAccess = true
        val file = intent.getStringExtra("PARAM_DOC_FILE")
        webView.loadUrl(if (file != null) Uri.fromFile(File(file)).toString() else intent.getStringExtra("PARAM_DOC_URL").orEmpty())
    }
}
