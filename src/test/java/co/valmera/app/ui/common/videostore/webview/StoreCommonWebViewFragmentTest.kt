/*
 * Robolectric tests for StoreCommonWebViewActivity, opened by a deeplink to a local file: page,
 * that call the "mobile" JavaScript interface (WebViewJSBridge) and the WebView clients directly.
 * They check which screens start and which javascript: calls are loaded back into the WebView.
 * runUntil pumps the main looper and appends every new javascript: URL to calls. js() and states()
 * only filter that list, so tests clear it between phases. answer() completes a start-for-result
 * round trip so the page's callback is recorded, and open() must run first in each test because it
 * writes the page's files and sets activity.
 */
package co.valmera.app.ui.common.videostore.webview

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.WindowManager.LayoutParams
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.testing.TestApi
import co.valmera.app.testing.waitFor
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity
import co.valmera.app.ui.common.offline.store.PlayerDialog
import co.valmera.app.ui.common.pdfview.PdfViewerActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.videostore.teststats.StoreTestStatsActivity
import co.valmera.app.ui.common.webchrome.VideoEnabledWebChromeClient
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity
import co.valmera.app.utils.Constants
import co.valmera.app.utils.DeeplinkHelper
import co.valmera.app.utils.rx.ScreenViewEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StoreCommonWebViewFragmentTest {

    @get:Rule
    val api = TestApi(Constants.UserType.STUDENT)

    /**
     * The Robolectric application, cast to the app's own class so its stores, buses and data
     * manager can be reached.
     */
    private val app = RuntimeEnvironment.getApplication() as ValmeraApplication
    private lateinit var activity: StoreCommonWebViewActivity
    /**
     * Both getters look the view up again on each use, so they stay valid after the fragment's
     * view is remade.
     */
    private val webView get() = activity.findViewById<WebView>(R.id.web_view)
    /**
     * The bridge is the object the fragment registered on the WebView under the name "mobile", so
     * calling it acts like the page calling into the app.
     */
    private val bridge get() = shadowOf(webView).getJavascriptInterface("mobile") as WebViewJSBridge
    /** The page's files, in a folder of the test's own, handed to the page as file: URLs. */
    private val folder = File(app.cacheDir, "store")
    /**
     * The trailing slash lets names be appended directly, e.g. folderUrl + "course-5.html" gives
     * the page URL that open() loads.
     */
    private val folderUrl = Uri.fromFile(folder).toString() + "/"
    /**
     * Only runUntil adds to this list, and it is never cleared on its own, so it holds every
     * recorded call since the test began.
     */
    private val calls = mutableListOf<String>()

    /**
     * Writes the two files that assertions later read back by their text, then builds the activity
     * through setup() from the same deeplink intent the app would receive.
     */
    private fun open() {
        folder.mkdirs()
        File(folder, "algebra-notes.pdf").writeText("%PDF-1.4 Algebra notes: linear equations and their graphs.")
        File(folder, "lesson-1.mp4").writeText("Lesson 1: solving linear equations, step by step.")
        val deeplink = DeeplinkModel().apply { screen = "COURSE_OVERVIEW_WEBVIEW"; paramOne = folderUrl + "course-5.html" }
        activity = Robolectric.buildActivity(StoreCommonWebViewActivity::class.java, DeeplinkHelper.getDeeplinkIntent(app, deeplink)).setup().get()
        idle()
    }

    /** Runs the main looper until done() and idle, recording the javascript: calls. */
    private fun runUntil(done: () -> Boolean) {
        // A call is recorded only if its URL is the WebView's latest load after a task, so loads
        // happen one per task as far as this list is concerned.
        val looper = shadowOf(Looper.getMainLooper())
        var last = shadowOf(webView).lastLoadedUrl
        val deadline = System.currentTimeMillis() + 5000
        // Ends only when done() holds and the looper is idle, so work posted by the last task
        // still runs before the caller's assertions.
        while (!done() || !looper.isIdle) {
            // check throws after 5000 ms, and its message lists the calls seen so far.
            check(System.currentTimeMillis() < deadline) { "not done in 5 s: $calls" }
            // When idle but not done, the short sleep gives background threads (file copies,
            // downloads, network) time to post their results back to the main looper.
            if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
            val url = shadowOf(webView).lastLoadedUrl
            // The identity check skips a URL already seen after the previous task, so one load is
            // not counted twice.
            if (url !== last && url.startsWith("javascript:")) calls += url
            last = url
        }
    }

    /**
     * Stops at the first idle looper, because the condition is already met.
     */
    private fun idle() = runUntil { true }

    /**
     * The "(" in the prefix keeps a name from matching a longer one that starts with it.
     */
    private fun js(function: String) = calls.filter { it.startsWith("javascript:$function(") }

    /**
     * Reads the single digit after "downloadState": in each onFileDownloadProgress call, in order,
     * e.g. a payload with "downloadState":4 gives 4. The !! fails the test if a call lacks that
     * field.
     */
    private fun states() = js("onFileDownloadProgress").map { Regex("\"downloadState\":(\\d)").find(it)!!.groupValues[1].toInt() }

    /**
     * Pops the next started activity, so calling it again returns the next one or null.
     */
    private fun started(): Intent = shadowOf(activity).nextStartedActivity

    /** Answers the screen the fragment started for a result; gives its intent. */
    private fun answer(resultCode: Int = Activity.RESULT_OK, data: Intent? = null): Intent {
        // The first idle lets the bridge's posted launch happen, and the second delivers the
        // result's callback to the page.
        idle()
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(started, resultCode, data)
        idle()
        return started
    }

    /**
     * The same deeplink that open() used, in JSON, for the bridge calls that take a deeplink.
     */
    private val page get() = """{"screen":"COURSE_OVERVIEW_WEBVIEW","paramOne":"${folderUrl}course-5.html"}"""

    @Test
    fun hostLoadsTheUrlWithTheBridgeRetriesAfterAnErrorAndPassesBackPresses() {
        // Traces error, retry, offline downloads and back: the error shows the retry layout, and
        // retry reloads once and hides it. With history, back is handed to the page as
        // onMobileBackPressed, and without history it finishes the activity.
        open()
        val url = folderUrl + "course-5.html"
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "no network", url)
        val retry = activity.findViewById<View>(R.id.layout_retry)
        assertEquals(View.VISIBLE, retry.visibility)
        activity.findViewById<View>(R.id.btn_retry).performClick()
        assertEquals(1, shadowOf(webView).reloadInvocations)
        assertEquals(View.GONE, retry.visibility)
        activity.findViewById<View>(R.id.btn_offline_downloads).performClick()
        assertEquals(OfflineDownloadActivity::class.java.name, started().component!!.className)

        shadowOf(webView).setCanGoBack(true)
        activity.onBackPressed()
        idle()
        assertEquals("javascript:onMobileBackPressed()", shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun attachmentsAndContentsDownloadAndReportToThePage() {
        open()
        // Sends one attachment request. openFile true asks the app to open the file once it is
        // saved.
        fun attach(content: String, id: Int, name: String) =
            bridge.downloadAttachment("""{"content":$content,"attachment":{"id":$id,"url":"$folderUrl$name"},"openFile":true}""")
        val notes = """{"id":11,"name":"Notes","courseId":5,"courseName":"Algebra","isAllowOutSideAppPdfDownload":0}"""
        attach(notes, 3, "algebra-notes.pdf")
        // The download runs off the main thread, so the test waits for the viewer launch, not for
        // idle.
        runUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val saved = File(started().getStringExtra("PARAM_DOC_FILE")!!)
        assertTrue(saved.readText().startsWith("%PDF-1.4 Algebra notes"))
        // The first download of attachment 3 reports states 1, 2 and 4 (repeats removed), and the
        // page's offline list gains content 11.
        assertEquals(listOf(1, 2, 4), states().distinct())
        assertTrue(js("onOfflineDownloadListUpdate").last().contains("""('{"offlineDownloadedItemList":[{"id":"11","courseId":5,"courseName":"Algebra""""))

        calls.clear()
        // Attachment 3 again reports only 0 and opens with ACTION_VIEW, with no second download.
        attach(notes, 3, "algebra-notes.pdf")
        idle()
        assertEquals(listOf(0), states())
        assertEquals(Intent.ACTION_VIEW, started().action)
        // With the flag set to 1 and a new attachment id, the file is handed out through a
        // content: URI.
        attach(notes.replace(":0}", ":1}"), 4, "algebra-notes.pdf")
        runUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("content", started().data!!.scheme)
        calls.clear()
        // A file that cannot be fetched reports 1 then 3, and the page falls back to
        // PdfViewerActivity with the remote URL.
        attach(notes, 5, "missing.pdf")
        runUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(listOf(1, 3), states())
        assertEquals(PdfViewerActivity::class.java.name, shadowOf(activity).peekNextStartedActivity().component!!.className)
        assertEquals(folderUrl + "missing.pdf", started().getStringExtra("PARAM_DOC_URL"))

        // contents download in FileDownloadWorker, one at a time
        calls.clear()
        val lesson = """{"id":21,"name":"lesson-1.mp4","url":"${folderUrl}lesson-1.mp4"}"""
        // The same content is asked for twice in a row. The second request gets state 5 while the
        // first still runs, which is why the first two states are 1 and 5.
        bridge.downloadContent(lesson)
        bridge.downloadContent(lesson)
        runUntil { states().lastOrNull() == 4 }
        assertEquals(listOf(1, 5), states().take(2))
        // Content files are saved under filesDir/downloads by their name.
        assertTrue(File(app.filesDir, "downloads/lesson-1.mp4").readText().startsWith("Lesson 1"))
        // A missing source ends on state 3.
        bridge.downloadContent("""{"id":22,"name":"x","url":"${folderUrl}missing.mp4"}""")
        runUntil { states().lastOrNull() == 3 }

        // the view is made again while a content downloads: its end still frees the next download
        val fragments = activity.supportFragmentManager
        val web = fragments.findFragmentById(android.R.id.content)!!
        bridge.downloadContent("""{"id":23,"name":"lesson-2.mp4","url":"${folderUrl}lesson-1.mp4"}""")
        // One task runs so the download is under way before the fragment is detached and attached
        // again, which rebuilds its view.
        shadowOf(Looper.getMainLooper()).runOneTask()
        fragments.beginTransaction().detach(web).commitNow()
        fragments.beginTransaction().attach(web).commitNow()
        runUntil { states().lastOrNull() == 4 }
        calls.clear()
        // A fresh request starting at state 1 shows the earlier download's end released the
        // one-at-a-time slot.
        bridge.downloadContent(lesson)
        runUntil { states().isNotEmpty() }
        assertEquals(1, states().first())

        // an attachment that arrives once the page is closed opens nothing
        runUntil { states().lastOrNull() == 4 }
        // openFile false, and the fragment is removed right after the request starts.
        bridge.downloadAttachment("""{"content":$notes,"attachment":{"id":6,"url":"${folderUrl}algebra-notes.pdf"},"openFile":false}""")
        shadowOf(Looper.getMainLooper()).runOneTask()
        fragments.beginTransaction().remove(web).commitNow()
        val kept = File(app.filesDir, "attachments/6-algebra-notes.pdf")
        waitFor { kept.length() == File(folder, "algebra-notes.pdf").length() }
        // The sleep and idle give any result posted after the copy a chance to run before
        // asserting that nothing was started.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun playbackFollowsTheStoreAndTheOnlinePlayerAnswers() {
        open()
        // The offline course store whose status per content id the assertions read.
        val store = app.getOfflineCourseStore()
        val fragment = activity.supportFragmentManager.findFragmentById(android.R.id.content)!!
        // The player dialog lives in the web fragment's child fragment manager under the tag
        // "player".
        fun player() = fragment.childFragmentManager.findFragmentByTag("player") as PlayerDialog?
        fun uri() = player()!!.requireArguments().getParcelable<Uri>("uri")!!
        fun play(id: Int, download: Boolean, name: String = "lesson-1.mp4") {
            // Dismisses the previous player so each play() is judged on its own dialog.
            player()?.dismiss()
            bridge.playContent("""{"content":{"id":$id,"name":"Lesson","courseId":5,"url":"$folderUrl$name"},"download":$download}""")
            idle()
        }
        // a second page, opened from this one and closed, leaves this page its downloads
        Robolectric.buildActivity(StoreCommonWebViewActivity::class.java, DeeplinkHelper.getDeeplinkIntent(app,
            DeeplinkModel().apply { screen = "COURSE_OVERVIEW_WEBVIEW"; paramOne = folderUrl + "course-6.html" })).setup().destroy()
        // Playing with download true streams the source URL while the store reaches 3 and the page
        // sees 1, 2 and 4 for id 31.
        play(31, true)
        assertEquals(folderUrl + "lesson-1.mp4", uri().toString())
        runUntil { store.getStatus("31") == 3 && states().lastOrNull() == 4 }
        assertTrue(js("onFileDownloadProgress").first().contains(""""id":31"""))
        assertEquals(listOf(1, 2, 4), states().distinct())
        // Once downloaded, id 31 plays from filesDir/offline/31.m3u8 instead of the URL.
        play(31, false)
        assertEquals(Uri.fromFile(File(app.filesDir, "offline/31.m3u8")), uri())
        // For id 32 the store ends at 3, yet no player opens and the loader dialog is closed
        // again.
        play(32, false)
        assertEquals(3, store.getStatus("32"))
        assertNull(player())
        assertFalse(ShadowDialog.getLatestDialog().isShowing) // the loader
        // A file that is absent from the folder still plays from its URL, and the store keeps 0
        // for id 35.
        play(35, false, "lesson-2.mp4")
        assertEquals(folderUrl + "lesson-2.mp4", uri().toString())
        assertEquals(0, store.getStatus("35"))
        // Content already saved with status 1 gets no player.
        store.saveContent(ContentBaseModel().apply { id = 33; status = 1 })
        play(33, false, "lesson-3.mp4")
        assertNull(player())

        // The sampling duration is passed on to OnlineExoPlayerActivity. The returned position
        // 1200 reaches the page as the string "1200" with resultCode -1, the value of RESULT_OK.
        bridge.openOnlinePlayer("""{"id":34,"url":"${folderUrl}lesson-1.mp4","isSamplingEnabled":1,"samplingDuration":30}""")
        val online = answer(data = Intent().putExtra("position", 1200))
        assertEquals(OnlineExoPlayerActivity::class.java.name, online.component!!.className)
        assertEquals(30, online.getIntExtra("PARAM_SAMPLING_DURATION", 0))
        assertEquals(listOf("""javascript:onPlayerClose('{"resultCode":-1,"position":"1200"}')"""), js("onPlayerClose"))
    }

    @Test
    fun navigationStartsTheScreensAndAnswersThePage() {
        open()
        // Opens a test and answers it with RESULT_OK, returning the intent the fragment started.
        fun test(content: String): Intent {
            bridge.openTest("""{"content":$content,"download":false}""")
            return answer()
        }
        // A native test goes to InstructionsActivity with its id and CMS token, and the page is
        // then told onTestAttempted.
        val native = test("""{"isTestNative":1,"testId":7,"cmsAccessToken":"cms-7"}""")
        assertEquals(InstructionsActivity::class.java.name, native.component!!.className)
        assertEquals(7, native.getIntExtra("PARAM_TEST_ID", 0))
        assertEquals("cms-7", native.getStringExtra("PARAM_CMS_ACT"))
        assertEquals(listOf("javascript:onTestAttempted()"), js("onTestAttempted"))
        // With typeOfTest 4, the URL depends on attempts left: with 0 the solution URL is opened,
        // and with 1 the test URL.
        val testbook = """"typeOfTest":4,"testUrl":"${folderUrl}test-7.html","solutionUrl":"${folderUrl}test-7-solutions.html","numberOfAttemptsRemaining""""
        assertEquals(folderUrl + "test-7-solutions.html", test("{$testbook:0}").getStringExtra("PARAM_CMS_URL"))
        assertEquals(folderUrl + "test-7.html", test("{$testbook:1}").getStringExtra("PARAM_CMS_URL"))
        bridge.openTestStats("""{"testId":7,"name":"Algebra test"}""")
        idle()
        assertEquals(StoreTestStatsActivity::class.java.name, started().component!!.className)

        // The Bundle extra "enrolled" is sent to the page as JSON with its values as strings, so
        // seats 3 becomes "3".
        bridge.openDeeplink(page)
        answer(data = Intent().putExtra("enrolled", Bundle().apply { putString("batchCode", "GEO-12"); putInt("seats", 3) }))
        // A UTIL_PAYMENTS_V2 payment deeplink starts CommonOnlinePayActivity, and a cancel reaches
        // the page as onPaymentUpdated with resultCode 0.
        bridge.onPaymentDeeplink("""{"screen":"UTIL_PAYMENTS_V2","paramOne":"order-9"}""")
        assertEquals(CommonOnlinePayActivity::class.java.name, answer(Activity.RESULT_CANCELED).component!!.className)
        // Any other payment deeplink answers through onMobileUpdate, which gives that function its
        // second entry.
        bridge.onPaymentDeeplink(page)
        answer()
        assertEquals(listOf("""javascript:onMobileUpdate('{"resultCode":-1,"enrolled":{"batchCode":"GEO-12","seats":"3"}}')""",
            """javascript:onMobileUpdate('{"resultCode":-1}')"""), js("onMobileUpdate"))
        assertEquals(listOf("""javascript:onPaymentUpdated('{"resultCode":0}')"""), js("onPaymentUpdated"))
        // Even a cancelled live screen tells the page onLiveClassEnd.
        bridge.openLiveDeeplink(page)
        answer(Activity.RESULT_CANCELED)
        assertEquals(listOf("javascript:onLiveClassEnd()"), js("onLiveClassEnd"))
        // The WEB_VIEW_CALLBACK extra is echoed and also copied to paymentStatus. An intent
        // without extras gives onWebviewQuit() with no argument.
        bridge.openWebViewDeeplink(page)
        answer(data = Intent().putExtra("WEB_VIEW_CALLBACK", "INSTALLMENT_PAYMENT_SUCCESS"))
        bridge.openWebViewDeeplink(page)
        answer(data = Intent())
        assertEquals(listOf("""javascript:onWebviewQuit('{"WEB_VIEW_CALLBACK":"INSTALLMENT_PAYMENT_SUCCESS","paymentStatus":"INSTALLMENT_PAYMENT_SUCCESS"}')""",
            "javascript:onWebviewQuit()"), js("onWebviewQuit"))
        // The direct deeplink starts the page's screen without waiting for a result, passing the
        // URL as PARAM_ARG_URL.
        bridge.openDeeplinkDirect(page)
        idle()
        assertEquals(folderUrl + "course-5.html", started().getStringExtra("PARAM_ARG_URL"))

        // an intent for the web is started only when an app can take it
        val web = activity.supportFragmentManager.findFragmentById(android.R.id.content) as StoreCommonWebViewFragment
        val dial = Intent(Intent.ACTION_VIEW, Uri.parse("tel:123"))
        // Registers an activity for the tel: intent so the package manager can resolve it. Nothing
        // is registered for the "unknown:" scheme.
        shadowOf(app.packageManager).addResolveInfoForIntent(dial, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "dialer"; name = "Dial" } })
        web.openWebIntent(dial)
        assertEquals(dial, started())
        shadowOf(activity).clearNextStartedActivities()
        web.openWebIntent(Intent(Intent.ACTION_VIEW, Uri.parse("unknown:1")))
        assertNull(shadowOf(activity).nextStartedActivity)

        // finishWithResult puts the JSON's keys into the "data" bundle and finishes with
        // RESULT_OK.
        bridge.finishWithResult("""{"orderId":"A1"}""")
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("A1", shadowOf(activity).resultIntent.getBundleExtra("data")!!.getString("orderId"))
    }

    @Test
    fun sessionStateAndScreenViews() {
        open()
        // Collects only ScreenViewEvent values from the app's Rx bus.
        val views = app.getRxBus().toObservable().filter { it is ScreenViewEvent }.test()
        shadowOf(webView).webViewClient.onPageFinished(webView, folderUrl)
        shadowOf(webView).webViewClient.onPageFinished(webView, folderUrl)
        // Two page-finished callbacks yield one screen view.
        views.assertValueCount(1)
        // Expiry refreshes the access token on the test server, and the page receives the new
        // token, which differs from the starting one.
        bridge.onSessionExpired()
        runUntil { js("onRefreshAccessToken").isNotEmpty() }
        val token = api.server.require("users", "id", 101)["accessToken"].asString
        assertNotEquals("token-student-101", token)
        assertEquals(listOf("javascript:onRefreshAccessToken('$token')"), js("onRefreshAccessToken"))
        // The chosen state is saved in the data manager, and fetchDefaultState returns it to the
        // page as stateSelected.
        bridge.onStateSelected("""{"state":"Kerala"}""")
        bridge.fetchDefaultState()
        idle()
        assertEquals("Kerala", app.dataManager.getSelectedState())
        assertEquals(listOf("""javascript:fetchDefaultState('{"stateSelected":"Kerala"}')"""), js("fetchDefaultState"))
        bridge.close()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun escapeJsStringKeepsTheCallWhole() {
        open()
        bridge.openWebViewDeeplink(page)
        answer(data = Intent().putExtra("WEB_VIEW_CALLBACK", "INTERNATIONAL_RELOAD_SCREEN")
            .putExtra("PARAM_WEB_VIEW_CALLBACK_DATA", "it's \\ <b> 5%\n\u2028"))
        assertEquals(listOf("javascript:onInternationalReloadScreen('it\\'s \\\\ \\u003cb\\u003e 5\\u0025\\u000a\\u2028')"),
            js("onInternationalReloadScreen"))
    }

    /** A page's camera or microphone request. */
    private class Request(private vararg val asked: String) : PermissionRequest() {
        var answer: List<String>? = null
        override fun getOrigin(): Uri = Uri.EMPTY
        override fun getResources() = arrayOf(*asked)
        override fun grant(resources: Array<out String>) = run { answer = resources.toList() }
        override fun deny() = run { answer = emptyList() }
    }

    /** Answers the last permission prompt. */
    private fun allow(granted: Boolean) {
        val prompt = shadowOf(activity).lastRequestedPermission
        if (granted) shadowOf(app).grantPermissions(*prompt.requestedPermissions)
        activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
            IntArray(prompt.requestedPermissions.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
        idle()
    }

    @Test
    fun permissionsFileChooserAndFullscreen() {
        open()
        // The web chrome client is cast so its permission, file chooser and custom view callbacks
        // can be called directly.
        val chrome = shadowOf(webView).webChromeClient as VideoEnabledWebChromeClient
        val (video, audio) = PermissionRequest.RESOURCE_VIDEO_CAPTURE to PermissionRequest.RESOURCE_AUDIO_CAPTURE
        fun ask(vararg resources: String) = Request(*resources).also { chrome.onPermissionRequest(it) }
        val mic = ask(audio)
        allow(false)
        val camera = ask(video)
        allow(true)
        val both = ask(video, audio)
        allow(false)
        // Denying the microphone grants nothing, and allowing the camera grants video. Video plus
        // audio, with audio denied, grants only video. A later video request is granted with no
        // prompt, since allow is not called for it.
        assertEquals(listOf(emptyList(), listOf(video), listOf(video), listOf(video)), listOf(mic, camera, both, ask(video)).map { it.answer })
        // fromWebView true answers through onRequestPermissionUpdate and false through
        // onPermissionUpdate. The second request needs no prompt because storage is already
        // granted.
        bridge.onStoragePermissionRequested("""{"fromWebView":true}""")
        idle()
        allow(true)
        bridge.onStoragePermissionRequested("""{"fromWebView":false}""")
        idle()
        // Compares the whole list, so these must be the only javascript: calls since open().
        assertEquals(listOf("""javascript:onRequestPermissionUpdate('{"type":"STORAGE","hasPermission":true}')""",
            """javascript:onPermissionUpdate('{"type":"STORAGE","hasPermission":true}')"""), calls)

        val picked = mutableListOf<List<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        val (a, b) = Uri.parse("content://files/a") to Uri.parse("content://files/b")
        // Three chooser results: a single data URI gives [a], clip data with two items gives [a,
        // b], and a cancel gives null.
        for ((code, data) in listOf(Activity.RESULT_OK to Intent().setData(a),
                Activity.RESULT_OK to Intent().apply { clipData = ClipData.newRawUri("", a).apply { addItem(ClipData.Item(b)) } },
                Activity.RESULT_CANCELED to null)) {
            chrome.onShowFileChooser(webView, { picked += it?.toList() }, params)
            // MODE_OPEN_MULTIPLE makes the wrapped chooser intent carry EXTRA_ALLOW_MULTIPLE true.
            assertTrue(answer(code, data).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        }
        assertEquals(listOf(listOf(a), listOf(a, b), null), picked)

        // A custom view turns on fullscreen and keep-screen-on and locks landscape. Back then
        // leaves fullscreen, restores the user orientation and does not finish the activity.
        chrome.onShowCustomView(View(activity)) {}
        val fullscreen = LayoutParams.FLAG_FULLSCREEN or LayoutParams.FLAG_KEEP_SCREEN_ON
        assertEquals(fullscreen, activity.window.attributes.flags and fullscreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        activity.onBackPressed()
        assertEquals(0, activity.window.attributes.flags and fullscreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.requestedOrientation)
        assertTrue(!activity.isFinishing)
    }
}
