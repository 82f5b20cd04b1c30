package co.valmera.app.data.model.home

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.ToolbarItem
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import com.google.gson.annotations.SerializedName

/** The home's settings: which screens open on launch, the toolbar's items and what to share. */
class HomeDataModel : BaseResponseModel() {
    @SerializedName("data") var data: Data? = null

    class Data {
        /** Constants.ConfigFlag, like showFeedback. */
        @SerializedName("openCategory") var openCategory: Int? = null
        @SerializedName("showFeedback") var showFeedback: Int? = null
        @SerializedName("toolbarItems") var toolbarItems: ArrayList<ToolbarItem>? = null
        @SerializedName("appSharing") var appSharing: AppSharingData? = null
    }
}
