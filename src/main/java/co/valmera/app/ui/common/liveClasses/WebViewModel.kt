package co.valmera.app.ui.common.liveClasses

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.liveClasses.courseList.CourseListModel
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource

/**
 * Loads the courses a live class can be held for, a page at a time, for the search query. A
 * success carries the refresh flag with the page.
 */
class WebViewModel(private val dataManager: DataManager) : BaseViewModel() {

    private val liveCoursesData = MutableLiveData<Resource<Pair<Boolean, CourseListModel>>>()
    private var searchQuery: String? = null
    private var page = 1
    private var loading = false
    private var pagingAvailable = false

    fun getLiveCoursesData(): LiveData<Resource<Pair<Boolean, CourseListModel>>> = liveCoursesData

    fun isLoading(): Boolean = loading

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun isPagingAvailable(): Boolean = pagingAvailable

    fun setSearchQuery(query: String?) {
        searchQuery = query
    }

    /** A refresh drops a load in flight and starts again at the first page; otherwise the next page follows. */
    fun fetchLiveCourses(isRefreshed: Boolean, fetchPreSelectedCourses: ArrayList<Int>, type: Int) {
        if (isRefreshed) {
            disposables.clear()
            page = 1
        }
        loading = true
        liveCoursesData.value = Resource.loading()
        call(dataManager.getApi().getLiveCourses(page, PAGE_SIZE, searchQuery, fetchPreSelectedCourses.joinToString(","), type), {
            val courses = it.data ?: CourseListModel()
            page++
            pagingAvailable = courses.nextPage
            liveCoursesData.value = Resource.success(Pair(isRefreshed, courses))
        }, {
            loading = false
            liveCoursesData.value = Resource.error(it)
        })
    }

    companion object {
        private const val PAGE_SIZE = 10
    }
}
