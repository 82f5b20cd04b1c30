/*
 * Response wrapper whose "data" object Gson maps onto ActiveSurveyData; a missing key leaves data
 * null.
 */
package co.valmera.app.data.model.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ActiveSurveysResponseModel : BaseResponseModel() {
    @Expose
    @SerializedName("data")
    var data: ActiveSurveyData? = null
}
