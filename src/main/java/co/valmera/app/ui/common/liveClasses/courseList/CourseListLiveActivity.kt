/*
 * Lets the user pick courses from a paged, searchable list and returns the chosen ones to the
 * calling activity. Courses passed in through the intent seed the selection, and their ids, with
 * the entity's own id first, go into the first fetch. Later fetches carry the ids still flagged
 * selected. Every fetch goes through the shared view model, whose observed LiveData delivers
 * loading, error, or a success payload that pairs a refresh flag with the loaded page for the
 * adapter. Search text is debounced on a Timer and posted back to the main thread before it sets
 * the query and refetches. On proceed, the passed-in selection is merged with the toggles made in
 * the adapter and returned as the result.
 */
package co.valmera.app.ui.common.liveClasses.courseList

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.R
import co.valmera.app.data.model.liveClasses.courseList.CourseListModel
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.common.liveClasses.WebViewModel
import co.valmera.app.ui.common.utils.isFalse
import co.valmera.app.ui.common.utils.isInvalid
import co.valmera.app.ui.common.utils.isValid
import co.valmera.app.ui.common.utils.toBoolean

import kotlinx.android.synthetic.main.activity_course_list_live.*

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask

class CourseListLiveActivity : BaseActivity(), CourseListLiveAdapter.Listener {

    /**
     * Courses handed in by the caller; onCreate turns null into an empty list, and the ones
     * flagged selected supply the ids sent with every fetch.
     */
    private var selectedCourses: ArrayList<LiveCourseModel>? = null

    private lateinit var viewModel: WebViewModel
    private lateinit var courseListLiveAdapter: CourseListLiveAdapter

    private var entityId = -1
    /**
     * Replaced on each keystroke, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private var timer = Timer()
    /**
     * Created with the activity on the main thread, so runnables the timer's background thread
     * posts here run on the main thread.
     */
    private val handler = Handler()
    private val listType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_list_live)
        setupViewModel()
        setupToolbar()
        // Stays -1 when the extra is absent.
        entityId = intent.getIntExtra("PARAM_ENTITY_ID", -1)

        if (intent.hasExtra("PARAM_COURSE_LIST")) {
            selectedCourses = intent.getParcelableArrayListExtra("PARAM_COURSE_LIST")
            // With the extra present, proceed is enabled only for a non-empty list; without it,
            // the button keeps the state the layout gives it.
            btn_proceed.isEnabled = !selectedCourses.isNullOrEmpty()
        }

        if (selectedCourses == null)
            selectedCourses = ArrayList()

        // Runs after selectedCourses and entityId are set, because the adapter and the first fetch
        // read both.
        setupSearchView()
        setupRecyclerView()
        observeViewModel()

        btn_proceed.setOnClickListener(::onProceedClick)
    }

    private fun fetchCourses(isRefreshed: Boolean) {
        // Each later fetch sends the ids still flagged selected in the passed-in list, together
        // with the fixed list type.
        this.viewModel.fetchLiveCourses(isRefreshed, getSelectedCourseIds(), listType)
    }

    private fun observeViewModel() {
        viewModel.getLiveCoursesData().observe(this) {
            onLoadStateChanged(it)
        }
    }

    private fun setupViewModel() {
        getActivityComponent()?.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[WebViewModel::class.java]
    }

    private fun setupToolbar() {
        toolbar_course_list.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar_course_list)
        supportActionBar?.setTitle(getString(R.string.go_live))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_course_list.setNavigationOnClickListener(::onBackClick)
    }

    private fun setupRecyclerView() {
        rv_course_list.layoutManager = LinearLayoutManager(this)
        rv_course_list.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        courseListLiveAdapter = CourseListLiveAdapter(arrayListOf(), this@CourseListLiveActivity, entityId)
        rv_course_list?.adapter = courseListLiveAdapter

        // The entity's own course, if any, is requested first
        val selectedCourseIds = getSelectedCourseIds()
        val mergeCourseIds = ArrayList<Int>()
        // With entityId 5 and selected ids [3, 5, 7], 5 is taken out and put first, giving [5, 3,
        // 7]; if isValid() rejects entityId, the list stays [3, 5, 7].
        if (entityId.isValid()) {
            selectedCourseIds.remove(entityId)
            mergeCourseIds.add(entityId)
        }
        mergeCourseIds.addAll(selectedCourseIds)

        viewModel.fetchLiveCourses(isRefreshed = false, fetchPreSelectedCourses = mergeCourseIds, type = listType)
        rv_course_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Asks for the next page only when the list cannot scroll further down, scrolling
                // has stopped and no load is running, so one fling to the end requests one page.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !viewModel.isLoading()) {
                    if (viewModel.isPagingAvailable())
                        fetchCourses(isRefreshed = false)
                }
            }
        })
    }

    private fun setupSearchView() {
        search_view.findViewById<View>(R.id.search_plate).setBackgroundColor(resources.getColor(R.color.white))
        layout_search_container.setOnClickListener(::onSearchContainerClick)
        layout_search.setOnClickListener(::onSearchLayoutClick)
        search_view.setOnSearchClickListener(::onSearchOpenClick)

        search_view.setOnQueryTextFocusChangeListener { view, hasFocus ->
            onSearchFocusChanged(view, hasFocus)
        }
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to SearchView's default handling; searching is driven
            // by text changes alone.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                if (TextUtils.isEmpty(newText)) {
                    // A search still waiting in the debounce would set the cleared query again
                    timer.cancel()
                    // A clear while the search view has no width leaves the query and the list
                    // untouched.
                    if (search_view.width > 0) {
                        viewModel.setSearchQuery(null)
                        fetchCourses(isRefreshed = true)
                    }
                } else {
                    // Debounce typing: only the last query within the delay is searched
                    timer.cancel()
                    timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            handler.post(Runnable {
                                // The query is set before the refresh fetch so that fetch uses it.
                                viewModel.setSearchQuery(newText)
                                fetchCourses(isRefreshed = true)
                            })
                        }
                    }, 500L)
                }
                return true
            }
        })
    }

    /**
     * An error shows the exception's localized message, or a generic string when there is none.
     */
    private fun onLoadStateChanged(resource: Resource<*>) {
        when (resource.getStatus()) {
            Status.LOADING -> {
                showLoading()
            }
            Status.SUCCESS -> {
                hideLoading()
                // The success payload is a Pair whose first value is the refresh flag and whose
                // second is the loaded page.
                updateCourseList(
                        (resource.getData() as Pair<Boolean, CourseListModel>?)?.first!!,
                        (resource.getData() as Pair<Boolean, CourseListModel>).second
                )
            }
            Status.ERROR -> {
                hideLoading()
                showError(
                        resource.getError()?.localizedMessage ?: getString(R.string.some_error_occurred)
                )
            }
        }
    }

    private fun updateCourseList(isRefreshed: Boolean, courseList: CourseListModel) {
        // Clears the loading flag that the scroll listener checks, so the next page can be
        // requested.
        viewModel.setLoading(false)
        // A page with a null course list leaves the adapter unchanged.
        courseList.getLiveCourseListModel()?.let { courseListLiveAdapter.updateCourses(isRefreshed, it) }
    }

    private fun onSearchContainerClick(view: View) {
        // Opens the search field and hides the hint label; a click on an already open search does
        // nothing.
        if (search_view.isIconified) {
            tv_search.visibility = View.GONE
            search_view.setIconified(false)
        }
    }

    private fun onSearchLayoutClick(view: View) {
        if (search_view.isIconified) {
            tv_search.visibility = View.GONE
            search_view.setIconified(false)
        }
    }

    private fun onSearchOpenClick(view: View) {
        tv_search.visibility = View.GONE
    }

    private fun onSearchFocusChanged(view: View, hasFocus: Boolean) {
        // Collapses back to the hint label only when focus is lost with no text, so a typed query
        // stays on screen.
        if (!hasFocus && search_view.query.toString().isEmpty()) {
            search_view.onActionViewCollapsed()
            tv_search.visibility = View.VISIBLE
        }
    }

    private fun getSelectedCourseIds(): ArrayList<Int> {
        val selectedCourseIds = ArrayList<Int>()
        selectedCourses?.forEach {
            // Courses with a null id are skipped, even when selected.
            if (it.isSelected.toBoolean())
                it.courseId?.let { courseId ->
                    selectedCourseIds.add(courseId)
                }
        }
        return selectedCourseIds
    }

    // Merges the courses passed in with the selection changes made in the list
    private fun getSelectedCourses(): ArrayList<LiveCourseModel> {
        // Keyed by course id so that each course appears once, in insertion order: passed-in
        // courses first, then ones newly selected in the list.
        val liveCourseUpdatedList = LinkedHashMap<Int, LiveCourseModel>()
        selectedCourses?.forEach {
            if (it.isSelected.toBoolean())
                it.courseId?.let { id -> liveCourseUpdatedList[id] = it }
        }

        courseListLiveAdapter.getCourseList().forEach {
            val courseId = it.courseId ?: -1
            if (courseId.isInvalid())
                return@forEach

            // Passed in 1 and 2 as selected; the adapter holds 2 with isSelected false and 3 with
            // isSelected true; 2 is removed and 3 added, giving [1, 3].
            if (!liveCourseUpdatedList.containsKey(courseId) && it.isSelected.toBoolean())
                liveCourseUpdatedList[courseId] = it
            else if (liveCourseUpdatedList.containsKey(courseId) && it.isSelected.isFalse())
                liveCourseUpdatedList.remove(courseId)

        }
        return ArrayList(liveCourseUpdatedList.values)
    }

    override fun onItemSelected(liveCourseModel: LiveCourseModel, position: Int, isSelected: Boolean) {
        // Any toggle enables the button, even a deselection; onProceedClick turns away an empty
        // selection.
        if (btn_proceed.isEnabled.not())
            btn_proceed.isEnabled = true
    }

    private fun onProceedClick(view: View) {
        // The merge runs again below, so the result reflects the list at the moment of the click.
        if (getSelectedCourses().isEmpty()) {
            Toast.makeText(this, getString(R.string.select_at_least_one_course_msg), Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent().apply {
            // Uses the same key this activity reads its starting list from.
            putParcelableArrayListExtra("PARAM_COURSE_LIST", getSelectedCourses())
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    override fun onDestroy() {
        // Ends the debounce timer's thread and drops a search it already posted
        timer.cancel()
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object

}
