/*
 * Carries the deeplink of an active survey, which stays null when the JSON has no "deeplink" key.
 */
package co.valmera.app.data.model.base

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ActiveSurveyData {
    @Expose
    @SerializedName("deeplink")
    var deeplink: DeeplinkModel? = null
}
