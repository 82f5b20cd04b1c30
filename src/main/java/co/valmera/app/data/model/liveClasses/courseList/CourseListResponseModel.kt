/*
 * Response wrapper whose data holds one page of courses, alongside the inherited message.
 */
package co.valmera.app.data.model.liveClasses.courseList

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CourseListResponseModel : BaseResponseModel() {
    @Expose
    @SerializedName("data")
    var data: CourseListModel? = null
}
