package co.valmera.app.data.model.liveClasses.courseList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One page of the courses to choose from, and whether another page follows.
 */
class CourseListModel {

    @Expose @SerializedName("courses")
    private var liveCourseListModel: List<LiveCourseModel>? = null

    @Expose @SerializedName("nextPage")
    var nextPage: Boolean = false

    fun getLiveCourseListModel(): List<LiveCourseModel>? = liveCourseListModel
}
