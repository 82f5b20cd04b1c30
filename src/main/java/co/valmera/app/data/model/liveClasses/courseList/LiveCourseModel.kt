package co.valmera.app.data.model.liveClasses.courseList

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A course a live class can be held for. isSelected is a 0/1 flag (Constants.ConfigFlag).
 */
@Parcelize
class LiveCourseModel(
    @SerializedName("courseId") var courseId: Int? = null,
    @SerializedName("courseName") var courseName: String? = null,
    @SerializedName("isSelected") var isSelected: Int? = null
) : Parcelable
