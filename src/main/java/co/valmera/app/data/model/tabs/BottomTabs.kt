package co.valmera.app.data.model.tabs

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel
import com.google.gson.annotations.SerializedName

/** A bottom tab of the home: the screen it opens (Constants.Screen), its name and icons. */
class BottomTabs {
    @SerializedName("screen") var screen: String? = null
    @SerializedName("query") var query: String? = null
    @SerializedName("name") var name: String? = null
    @SerializedName("imageUrl") var imageUrl: String? = null
    @SerializedName("selectedImageUrl") var selectedImageUrl: String? = null
    /** Constants.YesNo: YES marks the tab "new". */
    @SerializedName("isNew") var isNew: Int? = null
    /** Constants.YesNo: YES badges the tab. */
    @SerializedName("isHighlighted") var isHighlighted: Int? = null
}

class BottomTabsResponse : BaseResponseModel() {
    @SerializedName("data") var data: Data? = null

    class Data {
        @SerializedName("tabs") var tabs: ArrayList<BottomTabs>? = null
        @SerializedName("subscription") var subscription: FixedModel? = null
    }
}
