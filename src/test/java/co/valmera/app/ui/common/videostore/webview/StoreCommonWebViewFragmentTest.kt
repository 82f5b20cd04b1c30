package co.valmera.app.ui.common.videostore.webview

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.testing.TestApi
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity
import co.valmera.app.utils.Constants
import co.valmera.app.utils.DeeplinkHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreCommonWebViewFragmentTest {

    @get:Rule
    val api = TestApi(Constants.UserType.STUDENT)

    private val app = RuntimeEnvironment.getApplication() as ValmeraApplication
    private lateinit var activity: StoreCommonWebViewActivity
    private val webView get() = activity.findViewById<WebView>(R.id.web_view)
    private val bridge get() = shadowOf(webView).getJavascriptInterface("mobile") as WebViewJSBridge
    private val file get() = api.server.baseUrl + "files/"
    /** The javascript: calls the fragment made, in order. */
    private val calls = mutableListOf<String>()

    private fun open(url: String = file + "course-5.html") {
        val deeplink = DeeplinkModel().apply { screen = "COURSE_OVERVIEW_WEBVIEW"; paramOne = url }
        activity = Robolectric.buildActivity(StoreCommonWebViewActivity::class.java, DeeplinkHelper.getDeeplinkIntent(app, deeplink)).setup().get()
        runUntil { true }
    }

    /** Runs the main looper task by task until done() holds and nothing is queued, recording javascript: calls. */
    private fun runUntil(done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        var last = shadowOf(webView).lastLoadedUrl
        val deadline = System.currentTimeMillis() + 5000
        while (!done() || !looper.isIdle) {
            check(System.currentTimeMillis() < deadline) { "not done in 5 s: $calls" }
            if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
            val url = shadowOf(webView).lastLoadedUrl
            if (url !== last && url.startsWith("javascript:")) calls += url
            last = url
        }
    }

    private fun js(function: String) = calls.filter { it.startsWith("javascript:$function(") }

    @Test
    fun hostLoadsTheUrlWithTheBridgeRetriesAfterAnErrorAndPassesBackPresses() {
        val url = file + "course-5.html"
        open(url)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(shadowOf(webView).getJavascriptInterface("mobile") is WebViewJSBridge)
        val client = shadowOf(webView).webViewClient
        client.onReceivedError(webView, -2, "no network", url)
        val retry = activity.findViewById<View>(R.id.layout_retry)
        assertEquals(View.VISIBLE, retry.visibility)
        assertEquals(View.GONE, webView.visibility)
        activity.findViewById<View>(R.id.btn_retry).performClick()
        assertEquals(1, shadowOf(webView).reloadInvocations)
        assertEquals(View.GONE, retry.visibility)
        client.onPageStarted(webView, url, null)
        client.onPageFinished(webView, url)
        assertEquals(View.VISIBLE, webView.visibility)
        activity.findViewById<View>(R.id.btn_offline_downloads).performClick()
        assertEquals(OfflineDownloadActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        shadowOf(webView).setCanGoBack(true)
        activity.onBackPressed()
        runUntil { true }
        assertEquals("javascript:onMobileBackPressed()", shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
