/*
 * Describes one toolbar entry read by Gson: an icon string, a deeplink and an optional coach mark,
 * all null when missing, plus highlightOption, which reads as -1 when the JSON omits it.
 */
package co.valmera.app.data.model.base

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

import com.google.gson.annotations.SerializedName

data class ToolbarItem (

        @SerializedName("deeplink")
        var deeplink: DeeplinkModel? = null,

        @SerializedName("highlightOption")
        var highlightOption: Int = -1,

        @SerializedName("iconUrl")
        var iconUrl: String? = null,

        @SerializedName("coachMark")
        var coachMark: CoachMark? = null
)
