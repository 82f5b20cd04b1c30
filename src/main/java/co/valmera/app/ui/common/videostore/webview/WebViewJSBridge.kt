/*
 * Relays calls from the page's JavaScript to the screen. The page calls these methods on a WebView
 * thread, not the main thread. Each method except getAccessToken hands a block to post. That block
 * parses the string on the main thread, through json, content or deeplink, and then calls the
 * matching callback. The one Gson and the one main-thread Handler are shared by every call.
 * getAccessToken is the exception: it returns to the page at once, on the calling thread.
 */
package co.valmera.app.ui.common.videostore.webview

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.common.store.webview.StoreWebViewModel
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser

/**
 * The page's `mobile` object. Each method takes the page's JSON (a content, a deeplink, or an
 * object with the fields named below) and calls the screen on the main thread.
 */
class WebViewJSBridge(private val callbacks: WebViewJSBridgeCallbacks, private val viewModel: StoreWebViewModel?) {

    /**
     * Implemented by the screen. The bridge calls each method on the main thread, once per page
     * call, with the message already parsed.
     */
    interface WebViewJSBridgeCallbacks {
        fun onCourseSelected(courseId: String)
        fun downloadAttachment(content: ContentBaseModel, attachment: Attachment, openFile: Boolean)
        fun onDataRefreshRequired()
        fun downloadContent(content: ContentBaseModel)
        fun playContent(content: ContentBaseModel, download: Boolean)
        fun openOnlinePlayer(content: ContentBaseModel)
        fun openTestStats(content: ContentBaseModel)
        fun openDeeplink(deeplinkModel: DeeplinkModel)
        fun openWebViewDeeplink(deeplinkModel: DeeplinkModel)
        fun onPaymentDeeplink(deeplinkModel: DeeplinkModel)
        fun openLiveDeeplink(deeplinkModel: DeeplinkModel)
        fun openDeeplinkDirect(deeplinkModel: DeeplinkModel)
        fun onStateSelected(state: String)
        fun fetchDefaultState()
        fun close()
        fun openTest(content: ContentBaseModel, download: Boolean)
        fun onStoragePermissionRequested(fromWebView: Boolean)
        fun finishWithResult(resultData: Bundle)
        fun onSessionExpired()
    }

    /**
     * Reused for every message instead of being built per call.
     */
    private val gson = Gson()
    /**
     * Bound to the main looper, so the callbacks run where views may be touched.
     */
    private val mainThread = Handler(Looper.getMainLooper())

    /**
     * Queues the call and returns at once, so the page's call returns before the screen acts.
     * Anything thrown inside the block surfaces on the main thread, not in the page.
     */
    private fun post(call: () -> Unit) {
        mainThread.post(call)
    }

    /**
     * Text that is not a JSON object throws here. For example, "[1]" parses, but asJsonObject then
     * fails. Because every caller runs this inside post, that failure happens on the main thread.
     */
    private fun json(data: String) = JsonParser.parseString(data).asJsonObject

    private fun content(data: JsonElement) = gson.fromJson(data, ContentBaseModel::class.java)

    /**
     * Maps the whole message, not one of its fields, to the deeplink model.
     */
    private fun deeplink(data: String) = gson.fromJson(data, DeeplinkModel::class.java)

    /** {"courseId": "12"} */
    @JavascriptInterface
    fun onCourseSelected(data: String) = post { callbacks.onCourseSelected(json(data)["courseId"].asString) }

    /** {"content": {..}, "attachment": {"id": 1, "url": ".."}, "openFile": true} */
    @JavascriptInterface
    fun downloadAttachment(data: String) = post {
        // A missing field gives a null element. Reading "openFile" from it then throws inside the
        // posted block.
        val fields = json(data)
        callbacks.downloadAttachment(content(fields["content"]), gson.fromJson(fields["attachment"], Attachment::class.java),
            fields["openFile"].asBoolean)
    }

    /**
     * Takes no payload; the page only signals.
     */
    @JavascriptInterface
    fun onDataRefreshRequired() = post { callbacks.onDataRefreshRequired() }

    /**
     * Here the message itself is the content object, not wrapped in a "content" field as in
     * playContent.
     */
    @JavascriptInterface
    fun downloadContent(data: String) = post { callbacks.downloadContent(content(json(data))) }

    /** {"content": {..}, "download": false} */
    @JavascriptInterface
    fun playContent(data: String) = post { json(data).let { callbacks.playContent(content(it["content"]), it["download"].asBoolean) } }

    @JavascriptInterface
    fun openOnlinePlayer(data: String) = post { callbacks.openOnlinePlayer(content(json(data))) }

    @JavascriptInterface
    fun openTestStats(data: String) = post { callbacks.openTestStats(content(json(data))) }

    /**
     * The five deeplink methods parse the message the same way. They differ only in which callback
     * receives it.
     */
    @JavascriptInterface
    fun openDeeplink(data: String) = post { callbacks.openDeeplink(deeplink(data)) }

    @JavascriptInterface
    fun openWebViewDeeplink(data: String) = post { callbacks.openWebViewDeeplink(deeplink(data)) }

    @JavascriptInterface
    fun onPaymentDeeplink(data: String) = post { callbacks.onPaymentDeeplink(deeplink(data)) }

    @JavascriptInterface
    fun openLiveDeeplink(data: String) = post { callbacks.openLiveDeeplink(deeplink(data)) }

    @JavascriptInterface
    fun openDeeplinkDirect(data: String) = post { callbacks.openDeeplinkDirect(deeplink(data)) }

    /** {"state": "Kerala"} */
    @JavascriptInterface
    fun onStateSelected(data: String) = post { callbacks.onStateSelected(json(data)["state"].asString) }

    /**
     * Takes no payload; the screen finds the default state itself.
     */
    @JavascriptInterface
    fun fetchDefaultState() = post { callbacks.fetchDefaultState() }

    @JavascriptInterface
    fun close() = post { callbacks.close() }

    /** {"content": {..}, "download": false} */
    @JavascriptInterface
    fun openTest(data: String) = post { json(data).let { callbacks.openTest(content(it["content"]), it["download"].asBoolean) } }

    /** {"fromWebView": true} */
    @JavascriptInterface
    fun onStoragePermissionRequested(data: String) = post { callbacks.onStoragePermissionRequested(json(data)["fromWebView"].asBoolean) }

    /** A flat object; each field becomes a string of the result bundle. */
    @JavascriptInterface
    fun finishWithResult(data: String) = post {
        // Each top-level field is stored under its own key. A primitive becomes its string, so
        // {"score": 5, "ok": true} gives "5" and "true". An object, an array or a JSON null
        // becomes its JSON text, so {"a": [1,2]} gives "[1,2]" and {"b": null} gives "null".
        val bundle = Bundle()
        json(data).entrySet().forEach { (key, value) -> bundle.putString(key, if (value.isJsonPrimitive) value.asString else "$value") }
        callbacks.finishWithResult(bundle)
    }

    /**
     * Takes no payload; the screen decides how to sign the user out.
     */
    @JavascriptInterface
    fun onSessionExpired() = post { callbacks.onSessionExpired() }

    /** The signed-in user's access token, for the page's own requests. */
    @JavascriptInterface
    fun getAccessToken(): String? = viewModel?.getAccessToken()
}
