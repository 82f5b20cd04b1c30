/*
 * Hosts a web store page in a WebView and acts as the native side of its JavaScript bridge.
 * setupWebView loads the URL taken from the arguments and exposes a WebViewJSBridge under the name
 * "mobile"; calls from that bridge, the chrome client and the web view client arrive in this
 * fragment's overrides. Those overrides launch activities, start downloads, play video or ask for
 * permissions. Results come back through ActivityResultLaunchers, view-model LiveData, WorkManager
 * status or permission events. Each result is handed back to the page as a "javascript:" URL whose
 * argument passes through escapeJsString and is loaded on the main thread by loadOnWebView.
 * onCreate must supply url, secureEnabled, viewModel and videoPlayer before setUp wires launchers,
 * observers and the web view.
 */
package co.valmera.app.ui.common.videostore.webview

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkInfo

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.databinding.FragmentStoreCommonWebViewBinding
import co.valmera.app.databinding.RetryLayoutBinding
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity
import co.valmera.app.ui.common.offline.store.OfflineCourseStore
import co.valmera.app.ui.common.pdfview.PdfViewerActivity
import co.valmera.app.ui.common.store.webview.StoreWebViewClient
import co.valmera.app.ui.common.store.webview.StoreWebViewModel
import co.valmera.app.ui.common.utils.download.FileDownloadListener
import co.valmera.app.ui.common.utils.gone
import co.valmera.app.ui.common.utils.isNotNullAndNotEmpty
import co.valmera.app.ui.common.utils.isTrue
import co.valmera.app.ui.common.utils.orFalse
import co.valmera.app.ui.common.utils.visible
import co.valmera.app.ui.common.videostore.batchdetail.FileDownloadWorker
import co.valmera.app.ui.common.videostore.teststats.StoreTestStatsActivity
import co.valmera.app.ui.common.webchrome.VideoEnabledWebChromeClient
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import co.valmera.app.utils.AppUtils
import co.valmera.app.utils.Constants
import co.valmera.app.utils.DeeplinkHelper
import co.valmera.app.utils.DownloadUtils
import co.valmera.app.utils.FileTypeUtils
import co.valmera.app.utils.PermissionEvent
import co.valmera.app.utils.contracts.DeeplinkResultContract
import co.valmera.app.utils.contracts.PaymentResultContract
import co.valmera.app.utils.contracts.PlayerResultContract
import co.valmera.app.utils.rx.HideLoaderEvent
import co.valmera.app.utils.rx.ScreenViewEvent

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The fragment implements the bridge, web-view-client and chrome-client callback interfaces, so
 * setupWebView can register this single instance with all three.
 */
class StoreCommonWebViewFragment : BaseFragment(), WebViewJSBridge.WebViewJSBridgeCallbacks,
    StoreWebViewClient.Callbacks,
    VideoEnabledWebChromeClient.FileChooserListener, VideoEnabledWebChromeClient.PermissionListener,
    VideoEnabledWebChromeClient.FullscreenListener {

    /**
     * Loaded once by setupWebView; it stays null when the arguments hold no "PARAM_ARG_URL"
     * string.
     */
    private var url: String? = null
    /**
     * Holds the latest WebView media request so onPermissionResult can grant or deny it after the
     * system dialog. Every camera or microphone request overwrites it, so only the newest request
     * is answered.
     */
    private var pendingPermissionRequest: PermissionRequest? = null
    /**
     * Set in onCreateView; every view access goes through ?., so calls made while it is null do
     * nothing.
     */
    private var binding: FragmentStoreCommonWebViewBinding? = null
    /**
     * Taken from the activity's ViewModelProvider, so it is shared with anything else scoped to
     * the same activity.
     */
    private var viewModel: StoreWebViewModel? = null
    /**
     * The application's offline course store; playContent uses it to check downloads and to show
     * the player.
     */
    private var videoPlayer: OfflineCourseStore? = null

    /**
     * Kept as a field so chooser results can reach its filePathCallback or uploadMessage, and so
     * hasPendingFileChooser can query it.
     */
    private var chromeClient: VideoEnabledWebChromeClient? = null
    /**
     * Holds the RxBus subscription made in setUp; onDestroy disposes it.
     */
    private var disposables = CompositeDisposable()

    /**
     * Its result is forwarded to the page's onMobileUpdate by onMobileUpdated.
     */
    private var deeplinkLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Receives the system file chooser result started by onShowFileChooser.
     */
    private var fileChooserLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Also uses PaymentResultContract, but its result goes to onMobileUpdate. onPaymentDeeplink
     * picks it for every screen except "UTIL_PAYMENTS_V2".
     */
    private var mobileUpdateLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Its result goes to the page's onPaymentUpdated; used only for the "UTIL_PAYMENTS_V2" screen.
     */
    private var paymentLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Launched by openOnlinePlayer; onPlayerClosed relays the returned JsonObject to
     * onPlayerClose.
     */
    private var playerLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Launched by openTest; any result, including a cancelled one, makes the page's
     * onTestAttempted run.
     */
    private var testLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Launched by openWebViewDeeplink; only RESULT_OK results reach the page, through
     * onWebviewQuitResult.
     */
    private var quitLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Launched by openLiveDeeplink; every result makes the page's onLiveClassEnd run.
     */
    private var liveClassLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Allows only one WorkManager download from downloadContent at a time. It is set when the work
     * starts and cleared only when the work reaches a finished state. downloadAttachment does not
     * check it.
     */
    private var downloadInProgress: Boolean = false
    /**
     * Makes trackScreenView send its ScreenViewEvent at most once per fragment instance.
     */
    private var eventTracked = false
    /**
     * Set in onDestroy and reset in onCreateView. Download listeners check it before they touch
     * the context or start activities.
     */
    private var destroyed = false
    /**
     * Defaults to YES; onCreateView checks it with isTrue() to decide whether the window gets
     * FLAG_SECURE.
     */
    private var secureEnabled: Int? = Constants.ConfigFlag.YES.value

    /**
     * Reads the keys written by newInstance. initViewModel runs here because observeLiveData and
     * setupWebView, both called later from setUp, read viewModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString("PARAM_ARG_URL")?.let { url ->
                this.url = url
            }
            // When the key is absent the flag falls back to YES, so the secure window flag stays
            // on unless the caller passes another value.
            secureEnabled = it.getInt("PARAM_ARG_ENABLE_SECURE", Constants.ConfigFlag.YES.value)
        }
        initViewModel()
        // The cast assumes the application class is ValmeraApplication; any other class throws
        // ClassCastException here.
        videoPlayer = (requireApplicationCompat() as ValmeraApplication).getOfflineCourseStore()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentStoreCommonWebViewBinding.inflate(inflater, container, false)
        // The flag is set on the host activity's window, so it covers the whole activity, and
        // nothing in this class clears it.
        if (secureEnabled.isTrue()) requireActivity().window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        // Cleared again so that, when the view is recreated, download callbacks resume opening
        // files.
        destroyed = false

        return binding?.root
    }

    /**
     * Launchers are registered first so that any later callback can launch them. Observers and the
     * web view follow, and the bus subscription comes last.
     */
    override fun setUp(view: View) {
        registerLaunchers()
        observeLiveData()
        setupWebView()
        setupRetryListeners()

        // Subscribes to the application-wide Rx bus. onEventReceived acts only on HideLoaderEvent.
        // An error goes to onRxError, and under RxJava's contract it ends this subscription for
        // good.
        disposables.add(
            (requireActivity().application as ValmeraApplication)
                .getRxBus().toObservable()
                .subscribe(
                    { o -> onEventReceived(o) },
                    ::onRxError
                )
        )
    }

    /**
     * Disposal stops bus events from reaching a dead fragment. Setting destroyed tells download
     * listeners that are still running to skip their UI work.
     */
    override fun onDestroy() {
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
        binding?.webView?.release()
        destroyed = true
        super.onDestroy()

    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Injection runs before viewModelFactory is read on the next line.
     */
    fun initViewModel() {
        getActivityComponent().inject(this)
        // Because the model is scoped to the activity, its LiveData and state outlive this
        // fragment while the activity lives.
        viewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(StoreWebViewModel::class.java)
    }

    /**
     * The observers are bound to the fragment's lifecycle, not the view's. Each emission is turned
     * into a JavaScript call on the page.
     */
    fun observeLiveData() {
        viewModel?.getDownloadProgressLiveData()?.observe(this) { onFileDownloadProgressUpdated(it) }
        viewModel?.getOfflineDownloadsLiveData()?.observe(this) { onOfflineDownloadsUpdated(it) }
        viewModel?.getAccessTokenLiveData()?.observe(this) { onAccessTokenRefreshed(it) }
    }

    /**
     * Each launcher is paired with the handler that relays its result back into the page.
     */
    fun registerLaunchers() {
        fileChooserLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onFileChooserResult(it) }
        deeplinkLauncher =
            registerForActivityResult(DeeplinkResultContract()) { onMobileUpdated(it) }
        mobileUpdateLauncher =
            registerForActivityResult(PaymentResultContract()) { onMobileUpdateReceived(it) }
        paymentLauncher =
            registerForActivityResult(PaymentResultContract()) { onPaymentUpdated(it) }
        playerLauncher =
            registerForActivityResult(PlayerResultContract()) { onPlayerClosed(it) }
        testLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onTestAttemptedResult(it) }
        quitLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onWebviewQuitResult(it) }
        liveClassLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onLiveClassEndResult(it) }
    }

    /**
     * The chrome client gets the non-video and video containers, the progress bar and the web
     * view. This fragment then registers as its file chooser, permission and fullscreen listener.
     */
    fun setupWebView() {
        chromeClient = VideoEnabledWebChromeClient(
            binding?.nonVideoLayout,
            binding?.videoLayout,
            binding?.progressBar,
            binding?.webView
        ).apply {
            setFileChooserListener(this@StoreCommonWebViewFragment)
            setPermissionListener(this@StoreCommonWebViewFragment)
            setFullscreenListener(this@StoreCommonWebViewFragment)
        }

        binding?.webView?.webChromeClient = chromeClient
        // This static call turns off remote debugging for every WebView in the process, not only
        // this one.
        WebView.setWebContentsDebuggingEnabled(false)

        binding?.webView?.settings?.apply {
            useWideViewPort = true
            javaScriptEnabled = true
            allowFileAccess = true
            allowContentAccess = true
            domStorageEnabled = true
            loadsImagesAutomatically = true
            // A secure page may not load insecure subresources under this mode.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            // This replaces the whole default user agent, so the server sees only
            // "Mobile-Android".
            userAgentString = "Mobile-Android"
            setRenderPriority(WebSettings.RenderPriority.HIGH)
        }
        binding?.webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        binding?.webView?.webViewClient = StoreWebViewClient(this)
        binding?.webView?.loadUrl(url)
        binding?.webView?.isLongClickable = false
        // Exposes the bridge to page scripts as the global "mobile". The bridge gets this fragment
        // as its callbacks and the shared viewModel.
        binding?.webView?.addJavascriptInterface(
            WebViewJSBridge(this, viewModel),
            "mobile"
        )
    }

    /**
     * Both buttons belong to the retry layout that showErrorView makes visible.
     */
    fun setupRetryListeners() {
        binding?.layoutRetry?.run {
            btnRetry.setOnClickListener { onRetryClicked(this, it) }
            btnOfflineDownloads.setOnClickListener(::onOfflineDownloadsClicked)
        }
    }

    /**
     * Reloads the current page and hides the retry layout, with the progress bar shown while the
     * reload runs.
     */
    private fun onRetryClicked(retryLayout: RetryLayoutBinding, view: View) {
        binding?.progressBar?.visible()
        binding?.webView?.reload()
        retryLayout.root.visibility = View.GONE
    }

    /**
     * Opens the offline downloads screen as a separate activity; nothing is returned to the page.
     */
    private fun onOfflineDownloadsClicked(view: View) {
        startActivity(Intent(requireContext(), OfflineDownloadActivity::class.java))
    }

    private fun escapeJsString(value: Any?): String {
        val text = "$value"
        val sb = StringBuilder(text.length)
        for (c in text) {
            when {
                c == '\\' -> sb.append("\\\\")
                c == '\'' -> sb.append("\\'")
                c == '%' || c == '<' || c == '>' || c < ' ' || c == '\u2028' || c == '\u2029' ->
                    sb.append(String.format("\\u%04x", c.code))
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * A null payload sends nothing; otherwise the JSON text is passed to the page's
     * onMobileUpdate.
     */
    private fun onMobileUpdated(data: JsonObject?) {
        data?.let { loadOnWebView("javascript:onMobileUpdate('${escapeJsString(it)}')") }
    }

    /**
     * Calls the same page function as onMobileUpdated, but for results of mobileUpdateLauncher.
     */
    private fun onMobileUpdateReceived(data: JsonObject?) {
        data?.let { loadOnWebView("javascript:onMobileUpdate('${escapeJsString(it)}')") }
    }

    /**
     * A null payload is dropped; otherwise the page's onPaymentUpdated receives the escaped JSON.
     */
    private fun onPaymentUpdated(data: JsonObject?) {
        data?.let { loadOnWebView("javascript:onPaymentUpdated('${escapeJsString(it)}')") }
    }

    /**
     * A null payload is dropped; otherwise the page's onPlayerClose receives the escaped JSON.
     */
    private fun onPlayerClosed(data: JsonObject?) {
        data?.let { loadOnWebView("javascript:onPlayerClose('${escapeJsString(it)}')") }
    }

    /**
     * StartActivityForResult always hands over a result, so the page is told about every return,
     * cancelled or not, with no data.
     */
    private fun onTestAttemptedResult(result: ActivityResult?) {
        result?.let { loadOnWebView("javascript:onTestAttempted()") }
    }

    /**
     * Results that are not RESULT_OK are ignored. The "WEB_VIEW_CALLBACK" string extra chooses
     * which page function runs.
     */
    private fun onWebviewQuitResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val callbackName = result.data?.getStringExtra("WEB_VIEW_CALLBACK")
            when (callbackName) {
                "INTERNATIONAL_RELOAD_SCREEN" -> {
                    // If "PARAM_WEB_VIEW_CALLBACK_DATA" is missing, escapeJsString turns the null
                    // into the text "null", and that text is passed.
                    loadOnWebView("javascript:onInternationalReloadScreen('${escapeJsString(result.data?.getStringExtra("PARAM_WEB_VIEW_CALLBACK_DATA"))}')")
                }

                "INSTALLMENT_PAYMENT_SUCCESS", "INSTALLMENT_PAYMENT_FAILURE" -> {
                    // Both properties hold the callback name, so a success becomes
                    // {"WEB_VIEW_CALLBACK":"INSTALLMENT_PAYMENT_SUCCESS","paymentStatus":"INSTALLMENT_PAYMENT_SUCCESS"}.
                    val data = JsonObject().apply {
                        addProperty("WEB_VIEW_CALLBACK", callbackName)
                        addProperty("paymentStatus", callbackName)
                    }
                    loadOnWebView("javascript:onWebviewQuit('${escapeJsString(data)}')")
                }

                else -> {
                    // Any other or missing callback name calls onWebviewQuit with no argument.
                    loadOnWebView("javascript:onWebviewQuit()")
                }
            }
        }
    }

    /**
     * Only the message is carried into the new Exception handed to AppUtils.logException.
     */
    private fun onRxError(error: Throwable) {
        AppUtils.logException(Exception(error.message))
    }

    /**
     * Runs for every result code, and the result itself is not read.
     */
    private fun onLiveClassEndResult(result: ActivityResult?) {
        loadOnWebView("javascript:onLiveClassEnd()")
    }

    /**
     * The emitted token only triggers the call. The value sent is read again from
     * viewModel.getAccessToken(), and a null emission sends nothing.
     */
    private fun onAccessTokenRefreshed(token: String?) {
        token?.let { loadOnWebView("javascript:onRefreshAccessToken('${escapeJsString(viewModel?.getAccessToken())}')") }
    }
    /**
     * Forwards progress JSON emitted by the view model to the same page function that
     * notifyDownloadProgress calls.
     */
    private fun onFileDownloadProgressUpdated(data: JsonObject?) {
        data?.let {
            println(it)
            loadOnWebView("javascript:onFileDownloadProgress('${escapeJsString(data)}')")
        }
    }
    /**
     * Wraps the element under one key, so a list [x, y] reaches the page as
     * {"offlineDownloadedItemList":[x,y]}.
     */
    private fun onOfflineDownloadsUpdated(data: JsonElement?) {
        data?.let {
            val jsonObject = JsonObject().apply {
                add("offlineDownloadedItemList", it)
            }
            loadOnWebView("javascript:onOfflineDownloadListUpdate('${escapeJsString(jsonObject)}')")
        }
    }

    /**
     * The single-URI fileResult is used only on the uploadMessage path; the filePathCallback path
     * re-reads the intent. If both callbacks are set, the when serves only filePathCallback.
     */
    private fun onFileChooserResult(result: ActivityResult) {
        val fileResult =
            if (result.data?.data != null && result.resultCode == Activity.RESULT_OK) result.data?.data else null

        chromeClient?.let {
            when {
                // 101 is the request code the chooser result is matched against
                it.filePathCallback != null -> handleFileChooserResult(
                    101,
                    result.resultCode,
                    result.data
                )

                // The legacy callback gets one URI, or null on cancel or on no data, and is then
                // cleared so it cannot be answered twice.
                it.uploadMessage != null -> {
                    it.uploadMessage?.onReceiveValue(fileResult)
                    it.uploadMessage = null
                }

            }
        }
    }

    /**
     * Builds the URI array from clipData when several items were picked, for example three files
     * give an array of three, and from dataString otherwise. It leaves null on cancel. The
     * callback is always answered and then cleared; null tells the WebView that nothing was
     * chosen.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun handleFileChooserResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        chromeClient?.let {
            if (requestCode == 101 && it.filePathCallback != null) {
                var results: Array<Uri>? = null
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    val dataString = intent.dataString
                    val clipData = intent.clipData
                    if (clipData != null) {
                        results = Array(clipData.itemCount) { i ->
                            clipData.getItemAt(i).uri
                        }
                    } else if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    }
                }
                it.filePathCallback?.onReceiveValue(results)
                it.filePathCallback = null
            }
        }
    }

    /**
     * Calls loadUrl directly rather than through loadOnWebView, so callers must already be on the
     * main thread.
     */
    fun onMobileBackPressed() {
        binding?.webView?.loadUrl("javascript:onMobileBackPressed()")
    }

    /**
     * EXTRA_ALLOW_MULTIPLE is true only for MODE_OPEN_MULTIPLE. The chosen result comes back in
     * onFileChooserResult.
     */
    override fun onShowFileChooser(params: FileChooserParams?) {
        val intent = params?.createIntent()
        intent?.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params.mode == FileChooserParams.MODE_OPEN_MULTIPLE)
        fileChooserLauncher?.launch(
            Intent.createChooser(
                intent,
                getString(R.string.select_file)
            )
        )
    }

    /**
     * The course id is handed to the shared view model; the page is not notified here.
     */
    override fun onCourseSelected(courseId: String) {
        viewModel?.selectCourse(courseId)
    }

    /**
     * Every state change is reported under the attachment's own id and URL, not the values passed
     * to the listener. A file already on disk is reported as FILE_ALREADY_DOWNLOADED with -1 and
     * opened at once, whatever openFile says.
     */
    override fun downloadAttachment(content: ContentBaseModel, attachment: Attachment, openFile: Boolean) {
        if (DownloadUtils.isFileDownloaded(requireContext(), attachment)) {
            notifyDownloadProgress(
                attachment.id,
                attachment.url,
                Constants.DownloadState.FILE_ALREADY_DOWNLOADED.state,
                -1
            )
            FileTypeUtils.openFile(requireContext(), DownloadUtils.getDownloadedFile(requireContext(), attachment))
        } else {
            // The page first receives DOWNLOAD_START with 0 percent, then the listener reports the
            // rest.
            notifyDownloadProgress(attachment.id, attachment.url, Constants.DownloadState.DOWNLOAD_START.state, 0)
            Toast.makeText(
                requireContext(),
                "${getString(R.string.downloading_file)} ${content.name}!",
                Toast.LENGTH_SHORT
            ).show()

            // The listener callbacks may outlive this fragment, which is why the failure and
            // completion paths check destroyed before using the context.
            DownloadUtils.downloadFile(
                requireContext(),
                attachment,
                content.isAllowOutSideAppPdfDownload(),
                object : FileDownloadListener {

                    override fun onDownloadProgress(
                        id: Int,
                        url: String,
                        bytesRead: Long,
                        totalBytes: Long,
                        progress: Int
                    ) {
                        notifyDownloadProgress(
                            attachment.id,
                            attachment.url,
                            Constants.DownloadState.DOWNLOAD_IN_PROGRESS.state,
                            progress
                        )
                    }

                    override fun onDownloadFailed(id: Int, url: String, error: String?) {
                        notifyDownloadProgress(
                            attachment.id,
                            attachment.url,
                            Constants.DownloadState.DOWNLOAD_FAILED.state,
                            -1
                        )
                        // When the file was meant to be opened, a failure falls back to
                        // PdfViewerActivity with the remote URL, provided the fragment is still
                        // alive.
                        if (openFile && !destroyed) {
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.download_failed),
                                Toast.LENGTH_SHORT
                            ).show()
                            val pdfActivityIntent = Intent(context, PdfViewerActivity::class.java)
                            pdfActivityIntent.putExtra("PARAM_DOC_URL", attachment.url)
                            requireActivity().startActivity(pdfActivityIntent)
                        }
                    }

                    // A cancellation is handled exactly like a failure, including the PDF
                    // fallback.
                    override fun onDownloadCancelled(id: Int, url: String, error: String?) {
                        onDownloadFailed(id, url, error)
                    }

                    override fun onDownloadCompleted(id: Int, url: String, filePath: String?) {
                        notifyDownloadProgress(
                            attachment.id,
                            attachment.url,
                            Constants.DownloadState.DOWNLOAD_SUCCESS.state,
                            100
                        )
                        // With a null or empty path, only the success progress is reported and
                        // nothing is saved or opened.
                        if (filePath.isNotNullAndNotEmpty()) {
                            if (openFile) {
                                // The status is set to 3 and the file record saved even if the
                                // fragment is already destroyed; the return that follows skips
                                // only the UI work.
                                content.status = 3
                                viewModel?.saveDownloadedFile(content, filePath)
                                if (destroyed) return
                                // If the content allows outside-app PDF download, the local file
                                // goes to FileTypeUtils.openFile; otherwise it opens in the in-app
                                // PdfViewerActivity with the local path.
                                if (content.isAllowOutSideAppPdfDownload().isTrue()) {
                                    FileTypeUtils.openFile(requireContext(), File(filePath))
                                } else {
                                    startActivity(Intent(requireActivity(), PdfViewerActivity::class.java)
                                        .putExtra("PARAM_DOC_FILE", filePath))
                                }
                                // Only this openFile path marks the content opened; the plain open
                                // below does not.
                                viewModel?.markContentOpened(content.courseId, content.id, content.type)
                            } else if (!destroyed) {
                                FileTypeUtils.openFile(requireContext(), File(filePath))
                            }
                        }
                    }
                })
        }
    }

    override fun onDataRefreshRequired() {
        viewModel?.setDataRefreshRequired(true)
    }

    /**
     * The progress parameter carries a DownloadState value, and downloadPercentage is -1 for
     * states that have no percentage. The view model builds the JSON, which is then escaped for
     * onFileDownloadProgress.
     */
    fun notifyDownloadProgress(
        id: Int,
        url: String?,
        progress: Int,
        downloadPercentage: Int
    ) {
        loadOnWebView(
            "javascript:onFileDownloadProgress('${escapeJsString(viewModel?.getDownloadProgressJson(
                id,
                url,
                progress,
                downloadPercentage
            ))}')"
        )
    }

    /**
     * Posting to Dispatchers.Main lets worker-thread callers, such as download listeners, update
     * the WebView. lifecycleScope is cancelled when the fragment is destroyed, so calls queued
     * after that are dropped.
     */
    fun loadOnWebView(data: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.webView?.loadUrl(data)
        }
    }

    /**
     * Unlike downloadAttachment, this path goes through WorkManager and allows one download at a
     * time.
     */
    override fun downloadContent(content: ContentBaseModel) {

        // Content with no URL is ignored silently, and the page gets no progress event.
        if (content.url.isNullOrEmpty()) return

        val id = content.id
        val url = content.url

        // check if some file download is already in progress.
        if (downloadInProgress) {
            // A second request is refused with ALREADY_IN_PROGRESS and -1, and the running
            // download carries on.
            notifyDownloadProgress(id, url, Constants.DownloadState.DOWNLOAD_ALREADY_IN_PROGRESS.state, -1)
            return
        }

        notifyDownloadProgress(id, url, Constants.DownloadState.DOWNLOAD_START.state, 0)

        downloadInProgress = true
        // startDownload returns the WorkManager and the enqueued request; the request id is used
        // to follow its status.
        val (workManager, workRequest) =
            FileDownloadWorker.startDownload(requireContext(), content.url, content.name)
        lifecycleScope.launch {
            // The WorkInfo observer follows the fragment, not its view, so a download that ends
            // while the view is gone still clears downloadInProgress.
            workManager.getWorkInfoByIdLiveData(workRequest.id).observe(this@StoreCommonWebViewFragment) { workInfo ->
                onDownloadStateChanged(id, url, workInfo)
            }
        }
    }

    /**
     * A null WorkInfo and the ENQUEUED or BLOCKED states send nothing. RUNNING reports 0 percent
     * on each emission. SUCCEEDED, FAILED and CANCELLED are the finished states that clear the
     * guard: success reports 100, and the other two report failure with -1.
     */
    private fun onDownloadStateChanged(id: Int, url: String?, workInfo: WorkInfo?) {
        if (workInfo != null) {
            if (workInfo.state == WorkInfo.State.RUNNING) {
                notifyDownloadProgress(id, url, Constants.DownloadState.DOWNLOAD_IN_PROGRESS.state, 0)
            } else if (workInfo.state.isFinished) {
                downloadInProgress = false
                if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                    notifyDownloadProgress(id, url, Constants.DownloadState.DOWNLOAD_SUCCESS.state, 100)
                } else {
                    notifyDownloadProgress(id, url, Constants.DownloadState.DOWNLOAD_FAILED.state, -1)
                }
            }
        }
    }

    /**
     * The loader shows until a branch hides it or the player is dismissed. The branch depends on
     * the download flag, whether the store already holds the video, and the view model's status
     * for the id. Example: with download false, not held, status -1, the content is prepared,
     * saved and streamed.
     */
    override fun playContent(content: ContentBaseModel, download: Boolean) {
        showLoading()
        // The listener removes itself on the first dismiss, so a later dismissal cannot hide
        // another loader.
        videoPlayer?.setOnDismissListener {
            hideLoading()
            videoPlayer?.setOnDismissListener(null)
        }
        // The renderers factory, secured-download value (-1 when null) and player mode are set on
        // the application before any branch shows the player.
        val rendererFactory =
            (requireApplicationCompat() as ValmeraApplication).buildRenderersFactory(true)
        (requireApplicationCompat() as ValmeraApplication).setSecuredDownloads(content.securedDownloads ?: -1)
        (requireApplicationCompat() as ValmeraApplication).setPlayerMode(2)

        val contentId = content.id
        // Comparing with true makes a null videoPlayer count as not downloaded.
        val isVideoAlreadyDownloaded = videoPlayer?.isDownloaded(Uri.parse(content.url)) == true
        val isVideoDownloadedInApp = viewModel?.getDownloadStatus(contentId.toString()) == -1
        when {
            // Download mode hides the loader at once and opens the player with download set to
            // true.
            download -> {
                hideLoading()
                viewModel?.prepareContent(contentId.toString())
                videoPlayer?.showPlayer(
                    childFragmentManager,
                    content.name,
                    Uri.parse(content.url),
                    ".m3u8",
                    rendererFactory,
                    download,
                    content.host,
                    contentId.toString(),
                    content.courseId,
                    content.type
                )
            }

            // Not held and status -1: the content is prepared and saved, then streamed.
            !isVideoAlreadyDownloaded && isVideoDownloadedInApp -> {
                viewModel?.prepareContent(contentId.toString())
                viewModel?.saveContent(content)
                videoPlayer?.showPlayer(
                    childFragmentManager,
                    content.name,
                    Uri.parse(content.url),
                    ".m3u8",
                    rendererFactory,
                    false,
                    content.host,
                    contentId.toString(),
                    content.courseId,
                    content.type
                )
            }

            // Downloaded and the status is -1: the record is saved with status 3 and no player is
            // shown, so the loader is hidden here.
            isVideoAlreadyDownloaded && isVideoDownloadedInApp -> {
                hideLoading()
                content.status = 3
                viewModel?.saveContent(content)
            }

            // Held with status 3: the content is prepared and saved, then played, with download
            // false.
            isVideoAlreadyDownloaded && viewModel?.getDownloadStatus(
                contentId.toString()
            ) == 3 -> {
                viewModel?.prepareContent(contentId.toString())
                viewModel?.saveContent(content)
                videoPlayer?.showPlayer(
                    childFragmentManager,
                    content.name,
                    Uri.parse(content.url),
                    ".m3u8",
                    rendererFactory,
                    false,
                    content.host,
                    contentId.toString(),
                    content.courseId,
                    content.type
                )
            }

            // Reached when no earlier branch matched and the status is not 0, for example not held
            // with status 3. Only the loader is hidden. A null viewModel also lands here, because
            // null != 0.
            viewModel?.getDownloadStatus(contentId.toString()) != 0 -> {
                hideLoading()
            }

            else -> {
                // Reached only when the status is 0: the content is saved and played without
                // prepareContent.
                viewModel?.saveContent(content)
                videoPlayer?.showPlayer(
                    childFragmentManager,
                    content.name,
                    Uri.parse(content.url),
                    ".m3u8",
                    rendererFactory,
                    false,
                    content.host,
                    contentId.toString(),
                    content.courseId,
                    content.type
                )
            }
        }
    }

    /**
     * The result comes back through playerLauncher to the page's onPlayerClose.
     */
    override fun openOnlinePlayer(content: ContentBaseModel) {
        val intentPlayer = OnlineExoPlayerActivity.createIntent(
            requireContext(),
            content,
            1,
            content.isSamplingEnabled().isTrue(),
            content.samplingDuration
        )
        playerLauncher?.launch(intentPlayer)
    }

    override fun openTestStats(content: ContentBaseModel) {
        startActivity(StoreTestStatsActivity.createIntent(requireContext(), content))
    }

    /**
     * When DeeplinkHelper returns no intent, nothing is launched.
     */
    override fun openDeeplink(deeplinkModel: DeeplinkModel) {
        val intent = DeeplinkHelper.getDeeplinkIntent(requireContext(), deeplinkModel)
        intent?.let { deeplinkLauncher?.launch(it) }
    }

    /**
     * True only when the chrome client exists and its onBackPressed returns true.
     */
    fun hasPendingFileChooser(): Boolean {
        return chromeClient?.onBackPressed() == true
    }

    /**
     * The result is handled by onWebviewQuitResult.
     */
    override fun openWebViewDeeplink(deeplinkModel: DeeplinkModel) {
        val intent = DeeplinkHelper.getDeeplinkIntent(requireContext(), deeplinkModel)
        quitLauncher?.launch(intent)
    }

    /**
     * "UTIL_PAYMENTS_V2" goes to paymentLauncher and the page's onPaymentUpdated; any other screen
     * goes to mobileUpdateLauncher and onMobileUpdate.
     */
    override fun onPaymentDeeplink(deeplinkModel: DeeplinkModel) {
        val intent = DeeplinkHelper.getDeeplinkIntent(requireContext(), deeplinkModel)
        if (deeplinkModel.screen == "UTIL_PAYMENTS_V2") {
            paymentLauncher?.launch(intent)
        } else {
            mobileUpdateLauncher?.launch(intent)
        }
    }

    /**
     * Shows or hides only the progress bar; the web view is left as it is.
     */
    override fun setProgressVisible(visible: Boolean) {
        if (visible) binding?.progressBar?.visible() else binding?.progressBar?.gone()
    }

    /**
     * Request codes: 1021 is camera plus microphone, 1022 microphone, 1023 camera, 1024 storage.
     * The first three answer pendingPermissionRequest, and 1024 answers the page.
     */
    override fun onPermissionResult(permissionUseCase: PermissionEvent) {
        super.onPermissionResult(permissionUseCase)
        if (permissionUseCase is PermissionEvent.WebViewPermission) {
            when (permissionUseCase.requestCode) {
                // Partial grants are honoured: if camera is granted but the microphone is refused,
                // only RESOURCE_VIDEO_CAPTURE is granted.
                1021 -> {
                    pendingPermissionRequest?.let {
                        when {
                            hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.RECORD_AUDIO) -> {
                                it.grant(it.resources)
                            }

                            hasPermission(Manifest.permission.CAMERA) -> {
                                it.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                            }

                            hasPermission(Manifest.permission.RECORD_AUDIO) -> {
                                it.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                            }

                            else -> {
                                it.deny()
                            }
                        }

                    }
                }

                1022 -> {
                    pendingPermissionRequest?.let {
                        if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
                            it.grant(it.resources)
                        } else it.deny()
                    }
                }

                1023 -> {
                    pendingPermissionRequest?.let {
                        if (hasPermission(Manifest.permission.CAMERA)) {
                            it.grant(it.resources)
                        } else it.deny()
                    }
                }

                // The result uses isGranted from the event, not a fresh check, and goes to
                // onRequestPermissionUpdate.
                1024 -> {
                    val jsonObject = JsonObject().apply {
                        addProperty("type", "STORAGE")
                        addProperty("hasPermission", permissionUseCase.isGranted)
                    }
                    loadOnWebView("javascript:onRequestPermissionUpdate('${escapeJsString(jsonObject)}')")
                }
            }
        }

    }

    /**
     * The result is handled by onLiveClassEndResult.
     */
    override fun openLiveDeeplink(deeplinkModel: DeeplinkModel) {
        val intent = DeeplinkHelper.getDeeplinkIntent(requireContext(), deeplinkModel)
        liveClassLauncher?.launch(intent)
    }

    /**
     * With the camera already allowed the request is granted at once; otherwise code 1023 is
     * requested. Either way the request is stored in pendingPermissionRequest.
     */
    override fun onCameraRequested(request: PermissionRequest) {
        if (hasPermission(Manifest.permission.CAMERA)) {
            request.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        } else {
            requestPermissions(
                PermissionEvent.WebViewPermission(
                    1023,
                    AppUtils.getPermissionEnumsList(
                        Manifest.permission.CAMERA
                    )
                )
            )
        }
        pendingPermissionRequest = request
    }

    override fun openDeeplinkDirect(deeplinkModel: DeeplinkModel) {
        DeeplinkHelper.openDeeplink(requireContext(), deeplinkModel)
    }

    /**
     * A null binding returns false.
     */
    fun canWebViewGoBack(): Boolean = binding?.webView?.canGoBack().orFalse()

    /**
     * Swaps the web view for the retry layout.
     */
    override fun showErrorView() {
        binding?.layoutRetry?.root?.visibility = View.VISIBLE
        binding?.webView?.visibility = View.GONE
    }

    /**
     * The state goes to the data manager, where fetchDefaultState reads it back.
     */
    override fun onStateSelected(state: String) {
        viewModel?.getDataManager()?.setSelectedState(state)
    }

    /**
     * Sends the stored state as, for example, {"stateSelected":"X"}; when nothing is stored, Gson
     * adds a JSON null.
     */
    override fun fetchDefaultState() {
        val stateSelected = JsonObject().apply {
            addProperty("stateSelected", viewModel?.getDataManager()?.getSelectedState())
        }
        loadOnWebView("javascript:fetchDefaultState('${escapeJsString(stateSelected)}')")
    }

    /**
     * Finishes the host activity with RESULT_OK and no data.
     */
    override fun close() {
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    /**
     * Nothing happens if testLauncher is null. Native tests open InstructionsActivity with the
     * test id and CMS token; all others open CMSWebviewActivity with a URL.
     */
    override fun openTest(content: ContentBaseModel, download: Boolean) {

        testLauncher?.let {
            val intent = if (content.isTestNative() == Constants.ConfigFlag.YES.value) {
                Intent(context, InstructionsActivity::class.java)
                    .putExtra("PARAM_TEST_ID", content.testId)
                    .putExtra(
                        "PARAM_CMS_ACT",
                        content.cmsAccessToken
                    )
            } else {

                // The solution URL is chosen only for a TESTBOOK test with no attempts left and a
                // non-empty solution URL; otherwise testUrl is used.
                val url =
                    if (content.typeOfTest == Constants.TestType.TESTBOOK.value
                        && content.numberOfAttemptsRemaining == Constants.ConfigFlag.NO.value
                        && content.solutionUrl.isNotNullAndNotEmpty()
                    ) {
                        content.solutionUrl
                    } else {
                        content.testUrl
                    }

                Intent(context, CMSWebviewActivity::class.java).putExtra(
                    "PARAM_CMS_URL",
                    url
                )
            }

            it.launch(intent)
        }
    }

    /**
     * With both permissions held, video and audio capture are granted at once; otherwise code 1021
     * asks for both, and the stored request is answered in onPermissionResult.
     */
    override fun onCameraAndMicRequested(request: PermissionRequest) {
        if (hasPermission(Manifest.permission.RECORD_AUDIO) && hasPermission(
                Manifest.permission.CAMERA
            )
        ) {
            request.grant(
                arrayOf(
                    PermissionRequest.RESOURCE_VIDEO_CAPTURE,
                    PermissionRequest.RESOURCE_AUDIO_CAPTURE
                )
            )
        } else {
            requestPermissions(
                PermissionEvent.WebViewPermission(
                    1021,
                    AppUtils.getPermissionEnumsList(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA
                    )
                )
            )
        }
        pendingPermissionRequest = request
    }

    /**
     * With the microphone held, only audio capture is granted; otherwise code 1022 asks for it.
     */
    override fun onRecordAudioRequested(request: PermissionRequest) {
        if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
            request.grant(
                arrayOf(
                    PermissionRequest.RESOURCE_AUDIO_CAPTURE
                )
            )
        } else {
            requestPermissions(
                PermissionEvent.WebViewPermission(
                    1022,
                    AppUtils.getPermissionEnumsList(
                        Manifest.permission.RECORD_AUDIO
                    )
                )
            )
        }
        pendingPermissionRequest = request
    }

    /**
     * From the web view: already granted answers onRequestPermissionUpdate at once, otherwise code
     * 1024 asks and onPermissionResult answers later. Otherwise onPermissionUpdate gets the
     * current state and no request is made.
     */
    override fun onStoragePermissionRequested(fromWebView: Boolean) {
        val hasPermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val data = JsonObject().apply {
            addProperty("type", "STORAGE")
            addProperty("hasPermission", hasPermission)
        }
        if (fromWebView) {
            if (hasPermission) {
                loadOnWebView("javascript:onRequestPermissionUpdate('${escapeJsString(data)}')")
            } else {
                requestPermissions(
                    PermissionEvent.WebViewPermission(
                        1024,
                        AppUtils.getPermissionEnumsList(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    )
                )
            }
        } else {
            loadOnWebView("javascript:onPermissionUpdate('${escapeJsString(data)}')")
        }
    }

    /**
     * The new token comes back through the access-token LiveData to onAccessTokenRefreshed.
     */
    override fun onSessionExpired() {
        viewModel?.refreshAccessToken()
    }

    /**
     * Only HideLoaderEvent is acted on; every other event type is ignored.
     */
    private fun onEventReceived(event: Any?) {
        when (event) {
            is HideLoaderEvent -> hideLoading()
        }
    }

    /**
     * The flag is set before the send, so repeat calls return early.
     */
    override fun trackScreenView() {
        if (eventTracked) return
        eventTracked = true
        (requireContext().applicationContext as ValmeraApplication).getRxBus().send(ScreenViewEvent())
    }

    /**
     * Starts the intent only when some activity resolves it; otherwise it is silently dropped.
     */
    override fun openWebIntent(webIntent: Intent) {
        if (webIntent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(webIntent)
        }
    }

    /**
     * Entering adds FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON, forces landscape and hides the system
     * bars in sticky immersive mode. Leaving clears those two flags, shows the bars and sets
     * SCREEN_ORIENTATION_USER rather than restoring the previous orientation.
     */
    override fun setFullscreen(shouldFullscreen: Boolean) {
        val params = activity?.window?.attributes
        params?.run {
            if (shouldFullscreen) {
                flags = flags or WindowManager.LayoutParams.FLAG_FULLSCREEN or
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                // Assigning the changed attributes back is what applies them to the window.
                activity?.window?.attributes = this
                activity?.requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                activity?.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
            } else {
                // ANDing with the inverted masks clears only these two bits, so other window flags
                // such as FLAG_SECURE stay set.
                flags = flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv() and
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
                activity?.window?.attributes = this
                activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            }
        }
    }

    /**
     * The bundle is returned to the caller under the "data" extra with RESULT_OK, and the host
     * activity is finished.
     */
    override fun finishWithResult(resultData: Bundle) {
        // Prepare data intent
        val data = Intent()
        data.putExtra("data", resultData)
        activity?.setResult(Activity.RESULT_OK, data)
        activity?.finish()
    }

    companion object {
        /**
         * The argument keys match those onCreate reads, and secureFlag is later checked with
         * isTrue().
         */
        fun newInstance(url: String, secureFlag: Int) = StoreCommonWebViewFragment().apply {
            arguments = Bundle().apply {
                putString("PARAM_ARG_URL", url)
                putInt("PARAM_ARG_ENABLE_SECURE", secureFlag)
            }
        }
    }
}
