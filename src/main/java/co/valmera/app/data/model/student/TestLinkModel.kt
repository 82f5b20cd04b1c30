package co.valmera.app.data.model.student

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/**
 * The answer to a request to attempt a test: where the test is taken.
 */
class TestLinkModel : BaseResponseModel() {
    @SerializedName("data") var data: TestLink? = null

    /** isNative: Constants.ConfigFlag, or null when not set. */
    class TestLink {
        @SerializedName("testId") var testId: Int = 0
        @SerializedName("onlineTestType") var onlineTestType: Int = 0
        @SerializedName("url") var url: String? = null
        @get:JvmName("getIsNative") @SerializedName("isNative") var isNative: Int? = null
        @SerializedName("cmsAccessToken") var cmsAccessToken: String? = null
    }
}
