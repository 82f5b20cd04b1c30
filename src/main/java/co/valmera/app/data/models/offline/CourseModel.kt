package co.valmera.app.data.models.offline

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One downloaded content of a course, as the offline course store keeps it. expiryDateCourse is
 * the course's end in ms (0: none).
 */
class CourseModel {
    @Expose @SerializedName("id") var contentId: String = ""
    @Expose @SerializedName("courseId") var courseId: Int = 0
    @Expose @SerializedName("courseName") var courseName: String? = null
    @Expose @SerializedName("expiryDateCourse") var expiryDateCourse: Long = 0
    @Expose @SerializedName("name") var name: String? = null
    @Expose @SerializedName("type") var type: Int = 0
    @Expose @SerializedName("url") var url: String? = null
    @Expose @SerializedName("filePath") var filePath: String? = null
}
