package co.valmera.app.data.model.dynamiccards

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.SerializedName

/**
 * A card of the home: title, image, an emblem and up to two actions (cta opens the course, cta2
 * buys it).
 */
class CardResponseModel {
    @SerializedName("title") var title: String? = null
    @SerializedName("titleColor") var titleColor: String? = null
    @SerializedName("imageUrl") var imageUrl: String? = null
    @SerializedName("emblem1") var emblem1: Emblem? = null
    @SerializedName("cta") var cta: Cta? = null
    @SerializedName("cta2") var cta2: Cta? = null

    class Cta {
        @SerializedName("text") var text: String? = null
        @SerializedName("color") var color: String? = null
        @SerializedName("bgColor") var bgColor: String? = null
        @SerializedName("deeplink") var deeplink: DeeplinkModel? = null
    }

    class Emblem {
        @SerializedName("text") var text: String? = null
        @SerializedName("color") var color: String? = null
    }
}
