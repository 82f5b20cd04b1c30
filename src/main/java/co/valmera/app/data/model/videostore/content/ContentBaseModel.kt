package co.valmera.app.data.model.videostore.content

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A content of the store's course page (video, document or test), as the page hands it over.
 */
class ContentBaseModel {
    @Expose @SerializedName("id") var id: Int = 0
    @Expose @SerializedName("name") var name: String? = null
    @Expose @SerializedName("url") var url: String? = null
    @Expose @SerializedName("courseId") var courseId: Int = 0
    @Expose @SerializedName("courseName") var courseName: String? = null
    @Expose @SerializedName("expiryDateCourse") var expiryDateCourse: Long = 0
    @Expose @SerializedName("type") var type: Int = 0
    @Expose @SerializedName("host") var host: String? = null
    /** 3 once its file is downloaded. */
    @Expose @SerializedName("status") var status: Int = 0
}
