package co.valmera.app.ui.common.offline.download

import co.valmera.app.data.DataManager
import co.valmera.app.data.models.offline.DownloadCourseData
import co.valmera.app.ui.base.BaseMvpPresenter
import co.valmera.app.ui.common.offline.store.OfflineCourseStore

/**
 * The offline downloads screen's presenter: courses come from the local course store; the session
 * check asks the API.
 */
class MvpPresenter<V : DownloadView>(dataManager: DataManager, private val courseStore: OfflineCourseStore) :
    BaseMvpPresenter<V>(dataManager) {

    /** The store's downloads as one card per course, with its file count. */
    fun fetchOfflineCourses() {
        view?.showRefreshing()
        val downloads = courseStore.getDownloads()
        view?.onCoursesLoaded(downloads)
        val courses = downloads.groupBy { it.courseId }.map { (courseId, files) ->
            DownloadCourseData(courseId, files[0].courseName, files.size)
        }
        view?.hideRefreshing()
        view?.showCourses(ArrayList(courses))
    }

    fun fetchCourseDownloads(courseId: Int, courseName: String?) {
        view?.openCourseDownloads(ArrayList(courseStore.getDownloads().filter { it.courseId == courseId }), courseName)
    }

    /** An expired course's downloads are removed from the store. */
    fun handleExpiredCourse(courseId: Int) {
        courseStore.deleteCourse(courseId)
        fetchOfflineCourses()
    }

    /** On success the check time, and the session length the API answers, are stored. */
    fun retrySessionCheck(store: OfflineCourseStore?, isNetworkTimeout: Boolean) {
        load(getDataManager().getApi().checkOfflineSession(isNetworkTimeout)) {
            getDataManager().setOfflineSessionDuration(it.getAsJsonObject("data").get("offlineSessionDuration").asLong)
            getDataManager().setLastSessionCheckTime(System.currentTimeMillis())
            view?.onRetrySuccess()
        }
    }
}
