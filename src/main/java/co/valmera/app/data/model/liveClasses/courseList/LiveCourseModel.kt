package co.valmera.app.data.model.liveClasses.courseList

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A course a live class can be held for. isSelected is a 0/1 flag (Constants.ConfigFlag).
 */
class LiveCourseModel() : Parcelable {

    @Expose @SerializedName("courseId")
    var courseId: Int? = null

    @Expose @SerializedName("courseName")
    var courseName: String? = null

    @Expose @SerializedName("isSelected")
    var isSelected: Int? = null

    constructor(parcel: Parcel) : this() {
        courseId = parcel.readValue(Int::class.java.classLoader) as Int?
        courseName = parcel.readString()
        isSelected = parcel.readValue(Int::class.java.classLoader) as Int?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(courseId)
        parcel.writeString(courseName)
        parcel.writeValue(isSelected)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiveCourseModel> {
        override fun createFromParcel(parcel: Parcel): LiveCourseModel {
            return LiveCourseModel(parcel)
        }

        override fun newArray(size: Int): Array<LiveCourseModel?> {
            return arrayOfNulls(size)
        }
    }
}
