/*
 * Gson model of a share offer: the message text, an optional card template with its images and
 * colours, and analytics data.
 */
package co.valmera.app.ui.common.appSharability.data

import com.google.gson.annotations.SerializedName

/**
 * What the app offers to share: the message, the card template and the analytics of the share.
 */
class AppSharingData {
    @SerializedName("analyticsName") var analyticsName: String? = null
    /**
     * Starts as an empty string when the JSON omits the field.
     */
    @SerializedName("shareMessage") var shareMessage: String = ""
    @SerializedName("templateData") var templateData: TemplateData? = null
    @SerializedName("footerTextColor") var footerTextColor: String? = null
    /**
     * Has no SerializedName, so Gson matches it by the field name itself.
     */
    var analyticsEventData: AnalyticsEventData? = null
}

class AnalyticsEventData(val name: String?, val properties: HashMap<String, Any>?)

class TemplateData {
    @SerializedName("orgName") var orgName: String? = null
    @SerializedName("appIconUrl") var appIconUrl: String? = null
    @SerializedName("backgroundImageUrl") var backgroundImageUrl: String? = null
    @SerializedName("logoUrl") var logoUrl: String? = null
    @SerializedName("textColor") var textColor: String? = null
    @SerializedName("footerSubtitle") var footerSubtitle: String? = null
}
