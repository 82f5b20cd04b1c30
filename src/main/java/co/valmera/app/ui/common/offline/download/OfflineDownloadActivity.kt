/*
 * Lists the courses saved for offline use in a two-column grid, with a debounced search box,
 * pull-to-refresh and a bottom sheet showing storage use. onCreate first decides whether the
 * offline session is stale. If it is not, the list is built at once and onResume asks the
 * presenter for courses. If it is, a small image is fetched with Glide as a reachability probe.
 * Success builds the list, while a network failure or no connection shows an actions panel with
 * retry and close. The presenter answers through the DownloadView callbacks, and the flags
 * isSessionStale and isNetworkCheckInProgress together decide whether onResume reloads.
 */
package co.valmera.app.ui.common.offline.download

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import co.valmera.app.data.models.offline.CourseModel
import co.valmera.app.data.models.offline.DownloadCourseData
import co.valmera.app.ui.common.offline.store.OfflineCourseStore
import co.valmera.app.ui.common.utils.CommonUtils
import co.valmera.app.utils.FileUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OfflineDownloadActivity : BaseActivity(), DownloadView {

    /**
     * True when a positive session duration has passed since the last session check. While true,
     * onResume skips loading; probe success or onRetrySuccess clears it.
     */
    private var isSessionStale: Boolean = false

    /**
     * Builds the adapter with empty lists and wires search, taps and pull-to-refresh. Needs
     * etSearch already bound, because setupSearch uses it right away; onCreate binds it before the
     * first call.
     */
    private fun setupList() {
        setupSearch()
        adapter = DownloadCourseAdapter(this, ArrayList(), ArrayList(), object : DownloadCourseAdapter.AdapterListener {
            override fun onCountChanged(count: Int) {
                // A count of zero, for example a search that matches nothing, shows the not-found
                // message and hides the refresh layout; any positive count does the reverse.
                findViewById<View>(R.id.ll_download_content_not_found).visibility =
                        CommonUtils.getVisibility(count <= 0)

                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).visibility = CommonUtils.getVisibility(count > 0)
            }

            override fun onCourseClicked(courseData: DownloadCourseData) {
                // The presenter answers with openCourseDownloads for this course.
                presenter.fetchCourseDownloads(courseData.courseId, courseData.courseName)
            }
        })

        val recyclerView = findViewById<RecyclerView>(R.id.offline_download_recyclerview)
        recyclerView.layoutManager = GridLayoutManager(this, 2)

        recyclerView.adapter = adapter
        // Clearing the text fires the TextWatcher, which pushes an empty query and resets the
        // filter before the courses are reloaded. The spinner is switched off at once rather than
        // waiting for the reload.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            hideKeyboard()
            etSearch.text?.clear()
            loadCourses()
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        }
    }

    @Inject
    lateinit var presenter: MvpPresenter<DownloadView>
    private var adapter: DownloadCourseAdapter? = null

    /**
     * True while the Glide probe runs, so onResume does not load courses in the meantime.
     * onResourceReady also reads it to decide whether to fetch.
     */
    private var isNetworkCheckInProgress = false

    private var offlineCourseStore: OfflineCourseStore? = null

    //for search 
    private var searchSubject: BehaviorSubject<String>? = null
    private var searchDisposable: Disposable? = null
    lateinit var etSearch: AppCompatEditText
    lateinit var commonSearchNewUiLayout: ConstraintLayout
    /**
     * Set only when the probe fails with a timeout, unknown host or refused connection; it is
     * passed on to retrySessionCheck.
     */
    private var isNetworkTimeout = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_download)
        // Set now, since a result set once the screen has finished never reaches the caller
        setResult(RESULT_OK)
        setupToolbar()
        injectDependencies()

        offlineCourseStore = (application as ValmeraApplication).getOfflineCourseStore()

        // A duration of zero or less never makes the session stale. For example, with a duration
        // of 3,600,000 ms and a last check 5,000,000 ms ago, 5,000,000 > 3,600,000, so the session
        // is stale.
        isSessionStale = presenter.getDataManager().getOfflineSessionDuration() > 0 && System.currentTimeMillis() - presenter.getDataManager().getLastSessionCheckTime() > presenter.getDataManager().getOfflineSessionDuration()

        commonSearchNewUiLayout = findViewById(R.id.layout_search_container)
        etSearch = findViewById(R.id.et_search)
        commonSearchNewUiLayout.visibility = View.GONE

        // A stale session skips building the list. The list is then built only after the probe or
        // a retry succeeds.
        if (!isSessionStale) {
            setupList()
        } else {
            if (isNetworkConnected()) {
                isNetworkCheckInProgress = true
                loadTestImage()
            } else {
                showErrorActions()
            }
        }
    }

    /**
     * Preloads the image without showing it, with a 3000 ms timeout. Disk caching is off so that a
     * cached copy cannot pass for a live connection. Both callbacks move their UI work onto the
     * main thread with a coroutine.
     */
    private fun loadTestImage() {
        println("loadTestImage")
        showRefreshing()
        Glide.with(this)
                .load("https://cdn-wl-assets.example/production/important_dont_delete/android_net_check.png")
                .timeout(3000)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(object : RequestListener<Drawable> {

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        println("onLoadFailed()")
                        CoroutineScope(Dispatchers.Main).launch {

                            hideRefreshing()
                            // Only the first root cause is checked. Any other failure just hides
                            // the spinner and shows no actions panel.
                            if (CommonUtils.isGreaterThan(e?.rootCauses?.size, 0)) {
                                if(e?.rootCauses?.get(0)?.cause is SocketTimeoutException
                                    || e?.rootCauses?.get(0)?.cause is UnknownHostException
                                    || e?.rootCauses?.get(0)?.cause is ConnectException){
                                    println("GlideError: SocketTimeoutException")

                                    isNetworkTimeout = true
                                    showErrorActions()
                                }
                            }
                        }
                        // Cleared directly in the callback, not inside the coroutine, so a resume
                        // that follows can load again.
                        isNetworkCheckInProgress = false
                        // Returning false leaves Glide's normal failure handling in place.
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        println("onResourceReady()")
                        CoroutineScope(Dispatchers.Main).launch {
                            hideRefreshing()
                            // Online again: later resumes reload the courses as usual
                            isSessionStale = false
                            setupList()
                            // The flag is still true here because it is cleared two lines later in
                            // the same coroutine, so this fetch runs once per successful probe.
                            if(isNetworkCheckInProgress){
                                presenter.fetchOfflineCourses()
                            }
                            isNetworkCheckInProgress = false
                        }
                        // Returning true marks the resource as handled by this listener.
                        return true
                    }

                }).preload()
    }

    /**
     * Swaps the list for the actions panel. Try again sends the store and the timeout flag to the
     * presenter, which reports back through onRetrySuccess. Close ends every activity in this task
     * through finishAffinity.
     */
    private fun showErrorActions() {

        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).visibility = View.GONE
        findViewById<View>(R.id.ll_actions_required).visibility = View.VISIBLE

        findViewById<TextView>(R.id.btn_try_again).setOnClickListener {
            if (this@OfflineDownloadActivity.isNetworkConnected()) {
                presenter.retrySessionCheck(offlineCourseStore, isNetworkTimeout)
            } else {
                showToast(getString(R.string.network_connection_failed))
            }
        }
        findViewById<TextView>(R.id.btn_close_app).setOnClickListener {
            finishAffinity()
        }
    }

    /**
     * Ends the debounced search subscription so that no filtering runs after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        searchDisposable?.dispose()
    }

    /**
     * Course lists reach this screen through showCourses; this callback has no body.
     */
    override fun onCoursesLoaded(courses: ArrayList<CourseModel>) {
    }

    private fun setupSearch() {
        etSearch.hint = getString(R.string.search_courses)
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                findViewById<TextView>(R.id.tv_msg).visibility = View.GONE
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Surrounding spaces are removed, so " math " becomes "math" before it reaches the
                // subject.
                searchSubject?.onNext(s.toString().trim())
            }

        })

        // The subject is created after the watcher is added. Text changes before this point hit
        // the null-safe call and are dropped.
        searchSubject = BehaviorSubject.create()
        // Only the last value after 750 ms of no typing reaches the filter, on the main thread.
        // For example, typing "ma", "mat" and "math" within 750 ms filters once, with "math".
        searchDisposable = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    if (it == "") {
                        adapter?.filter?.filter("")
                    } else {
                        adapter?.filter?.filter(it)
                    }
                }, {
                    (it as java.lang.Throwable).printStackTrace()
                })
    }

    private fun injectDependencies() {
        getActivityComponent().inject(this)
        // Must run before anything reads presenter. onCreate reads it for the stale-session check
        // right after this call.
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = getString(R.string.offline_downloads)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_single_option, menu)

        // Locale.ROOT keeps the uppercase title the same on every device locale.
        menu.findItem(R.id.option_1).title = (getString(R.string.storage).toUpperCase(Locale.ROOT))

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.option_1 -> {
                showStorageUsage()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showStorageUsage() {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_storage_usage, null)

        val btnDone = view.findViewById<TextView>(R.id.btn_done)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        val tvVideoStorage = view.findViewById<TextView>(R.id.tv_video_storage)
        val pbStorage = view.findViewById<ProgressBar>(R.id.pb_storage)
        val tvUnusedStorage = view.findViewById<TextView>(R.id.tv_unused_storage)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        tvVideoStorage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_video_storage, 0, 0, 0)
        tvUnusedStorage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_storage_unused, 0, 0, 0)
        try {
            // Downloaded size as a percentage of free space, not of total space. For example, 500
            // MB downloaded and 2,000 MB free gives 500 × 100 / 2,000 = 25.
            pbStorage.progress = (((application as ValmeraApplication).getDownloadedContentSize() * 100) / FileUtils.getAvailableStorage()).toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            dialog.dismiss()
        } catch (e: ArithmeticException) {
            // No free space at all leaves nothing to divide by; the sheet still shows the sizes.
            e.printStackTrace()
            dialog.dismiss()
        }
        tvVideoStorage.text = String.format(getString(R.string.storage_used), FileUtils.formatSize((application as ValmeraApplication).getDownloadedContentSize()))
        tvUnusedStorage.text = String.format(getString(R.string.available_storage), FileUtils.formatSize(FileUtils.getAvailableStorage()))
        tvContent.text = String.format(getString(R.string.you_can_download_content_upto), FileUtils.formatSize(FileUtils.getAvailableStorage()))
        btnDone.setOnClickListener {
            dialog.dismiss()
        }
        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setContentView(view)
        dialog.show()
    }

    override fun showRefreshing() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = true
    }

    override fun hideRefreshing() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
    }

    /**
     * An empty list shows the empty state and hides the list, search box, margin view and refresh
     * layout; a non-empty list does the reverse.
     */
    override fun showCourses(courses: ArrayList<DownloadCourseData>) {
        findViewById<RelativeLayout>(R.id.rv_content).visibility = CommonUtils.getVisibility(courses.size > 0)
        findViewById<LinearLayout>(R.id.ll_empty_state).visibility = CommonUtils.getVisibility(courses.size <= 0)

        commonSearchNewUiLayout.visibility = CommonUtils.getVisibility(courses.size > 0)
        findViewById<View>(R.id.view_empty_margin).visibility = CommonUtils.getVisibility(courses.size > 0)

        adapter?.setCourses(courses)

        // The title shows the total file count. For example, courses with 3 and 4 files show 7.
        supportActionBar?.title = String.format(getString(R.string.my_downloads_with_size), courses.sumBy { it.fileCount })

        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).visibility = CommonUtils.getVisibility(courses.size > 0)
    }

    /**
     * Scans every course in order. The first one whose positive expiry time has already passed
     * shows a snackbar and stops here, so nothing opens. Only the course name is passed to the
     * files screen.
     */
    override fun openCourseDownloads(courses: ArrayList<CourseModel>, courseName: String?) {
        for (courseModel in courses) {
            if (CommonUtils.isNotNull(courseModel.expiryDateCourse) && courseModel.expiryDateCourse > 0
                    && courseModel.expiryDateCourse < System.currentTimeMillis()) {
                Snackbar.make(findViewById(android.R.id.content),
                        getString(R.string.this_course_has_expired),
                        Snackbar.LENGTH_SHORT)
                        .apply {
                            val textView = view.findViewById<View>(R.id.snackbar_text) as? TextView
                            textView?.setTextColor(ContextCompat.getColor(this@OfflineDownloadActivity, R.color.white))
                            // Confirming hands that expired course's id to the presenter.
                            setAction(getString(R.string.okay)) {
                                presenter.handleExpiredCourse(courseModel.courseId)
                            }
                        }.show()

                return
            }
        }

        val intent = Intent(this, OfflineDownloadFilesActivity::class.java)
        if (courseName != null) {
            intent.putExtra("PARAM_COURSE_NAME", courseName)
        }
        startActivity(intent)
    }

    /**
     * Reloads on every resume, including the first after onCreate, unless the probe is still
     * running or the session is still stale.
     */
    override fun onResume() {
        super.onResume()

        if (!isNetworkCheckInProgress && !isSessionStale) {
            loadCourses()
        }

    }

    private fun loadCourses() {
        presenter.fetchOfflineCourses()
    }

    /**
     * Called by the presenter once retrySessionCheck succeeds. It swaps the actions panel back for
     * the list.
     */
    override fun onRetrySuccess() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_actions_required).visibility = View.GONE

        // Builds the list that was skipped in onCreate when the session was stale; the session is
        // checked now, so later resumes reload the courses.
        isSessionStale = false
        setupList()
        presenter.fetchOfflineCourses()
    }

    /**
     * Any OK result from an activity started from here reloads the courses. Other result codes
     * leave the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            loadCourses()
        }

    }
}
