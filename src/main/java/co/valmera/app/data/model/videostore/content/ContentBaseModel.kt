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
    /** Constants.ConfigFlag: YES when its downloads are secured. */
    @Expose @SerializedName("securedDownloads") var securedDownloads: Int? = null
    @Expose @SerializedName("isAllowOutSideAppPdfDownload") private var allowOutSideAppPdfDownload: Int? = null
    @Expose @SerializedName("isSamplingEnabled") private var samplingEnabled: Int? = null
    /** Seconds of a sample. */
    @Expose @SerializedName("samplingDuration") var samplingDuration: Int? = null
    @Expose @SerializedName("isTestNative") private var testNative: Int = 0
    @Expose @SerializedName("testId") var testId: Int = 0
    @Expose @SerializedName("cmsAccessToken") var cmsAccessToken: String? = null
    /** A Constants.TestType value. */
    @Expose @SerializedName("typeOfTest") var typeOfTest: Int = 0
    @Expose @SerializedName("numberOfAttemptsRemaining") var numberOfAttemptsRemaining: Int? = null
    @Expose @SerializedName("solutionUrl") var solutionUrl: String? = null
    @Expose @SerializedName("testUrl") var testUrl: String? = null

    /** Constants.ConfigFlag: YES when its PDF is opened by outside apps. */
    fun isAllowOutSideAppPdfDownload(): Int? = allowOutSideAppPdfDownload

    fun isSamplingEnabled(): Int? = samplingEnabled

    fun isTestNative(): Int = testNative
}
