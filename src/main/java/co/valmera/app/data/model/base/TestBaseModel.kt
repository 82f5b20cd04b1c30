package co.valmera.app.data.model.base

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A test of a batch as the student's test list has it. numberOfAttempts is the attempts left
 * (-1: no limit); the times are ISO strings; testType and onlineTestType are Constants values.
 */
@Parcelize
class TestBaseModel(
    @SerializedName("batchTestId") var batchTestId: Int = 0,
    @SerializedName("testName") var testName: String? = null,
    @SerializedName("tutorName") var tutorName: String? = null,
    @SerializedName("testType") var testType: Int = 0,
    @SerializedName("onlineTestType") var onlineTestType: Int = 0,
    @SerializedName("numberOfAttempts") var numberOfAttempts: Long = 0,
    @get:JvmName("getIsAttempted") @SerializedName("isAttempted") var isAttempted: Int = 0,
    @SerializedName("startTime") var startTime: String? = null,
    @SerializedName("endTime") var endTime: String? = null,
    @SerializedName("resultTime") var resultTime: String? = null
) : Parcelable
