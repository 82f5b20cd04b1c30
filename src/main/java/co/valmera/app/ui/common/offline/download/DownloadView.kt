/*
 * Callbacks MvpPresenter drives for the downloads screen.
 */
package co.valmera.app.ui.common.offline.download

import co.valmera.app.data.models.offline.CourseModel
import co.valmera.app.data.models.offline.DownloadCourseData
import co.valmera.app.ui.base.MvpView

/**
 * The offline downloads screen, as its presenter drives it.
 */
interface DownloadView : MvpView {
    /**
     * Receives every downloaded file before they are grouped into course cards.
     */
    fun onCoursesLoaded(courses: ArrayList<CourseModel>)
    fun showRefreshing()
    fun hideRefreshing()
    /**
     * One card per course, each with its file count.
     */
    fun showCourses(courses: ArrayList<DownloadCourseData>)
    fun openCourseDownloads(courses: ArrayList<CourseModel>, courseName: String?)
    fun onRetrySuccess()
}
